/*
 * Job node that decides once, at construction, whether its parent chain is handled. It then
 * reports that fixed flag through isHandled.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class SentinelNode extends JobBase {
   public final boolean handled;

   public SentinelNode() {
      super(true);
      initParent(null);
      // Reads the parent handle directly through the shared updater, and only ChildLink handles
      // lead to a parent job.
      AtomicReferenceFieldUpdater<JobBase, ParentHandle> updater = JobBase.parentHandleUpdater;
      ParentHandle handle = updater.get(this);
      JobNode node;
      if(handle instanceof ChildLink) {
         node = (ChildLink)handle;
      } else {
         node = null;
      }

      // The result is true as soon as any job up the chain, starting with the direct parent,
      // reports isHandled. It is false if there is no ChildLink parent or the chain ends first.
      search: {
         if(node != null) {
            JobBase current = node.getJob();

            // Walk up the parents until one reports the flag.
            while(!current.isHandled()) {
               ParentHandle parent = updater.get(current);
               if(parent instanceof ChildLink) {
                  node = (ChildLink)parent;
               } else {
                  node = null;
               }

               if(node == null) {
                  break search;
               }

               current = node.getJob();
            }

            this.handled = true;
            return;
         }
      }

      this.handled = false;
   }

   @Override
   public final boolean isHandled() {
      return this.handled;
   }

   @Override
   public final boolean isSimple() {
      return true;
   }
}
