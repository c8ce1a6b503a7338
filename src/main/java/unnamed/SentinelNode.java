package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class SentinelNode extends JobBase {
   public final boolean isRoot;

   public SentinelNode() {
      super(true);
      initParent(null);
      AtomicReferenceFieldUpdater updater = JobBase.parentHandleUpdater;
      ParentHandle handle = (ParentHandle)updater.get(this);
      JobNode node;
      if(handle instanceof ChildLink) {
         node = (ChildLink)handle;
      } else {
         node = null;
      }

      boolean flag;
      search: {
         if(node != null) {
            JobBase current = node.getJob();

            // Walk up the parents until one reports the flag.
            while(!current.isHandled()) {
               ParentHandle parent = (ParentHandle)updater.get(current);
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

            flag = true;
            this.isRoot = flag;
            return;
         }
      }

      flag = false;
      this.isRoot = flag;
   }

   @Override
   public final boolean isHandled() {
      return this.isRoot;
   }

   @Override
   public final boolean isSimple() {
      return true;
   }
}
