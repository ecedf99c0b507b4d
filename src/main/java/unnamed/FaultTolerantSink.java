/*
 * Wraps an okio sink so that an IOException from write, flush or close is caught, recorded in
 * failed and reported through onError instead of thrown. After that, writes still consume their
 * bytes from the source, while flush and close no longer reach the delegate.
 */
package unnamed;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSink;
import okio.Sink;

public abstract class FaultTolerantSink extends ForwardingSink {
   public boolean failed;

   public FaultTolerantSink(Sink delegate) {
      super(delegate);
   }

   public abstract void onError();

   @Override
   public final void write(Buffer source, long byteCount) throws IOException {
      if(this.failed) {
         // Once failed, data is skipped in source and never reaches the delegate.
         source.skip(byteCount);
      } else {
         try {
            super.write(source, byteCount);
         } catch (IOException e) {
            // Set before onError runs, so a write made from inside onError is skipped instead of
            // failing again.
            this.failed = true;
            this.onError();
         }
      }
   }
   @Override
   public final void close() {
      // After a failure the delegate is never closed, and close reports nothing further.
      if (!failed) {
         try {
            super.close();
         } catch (IOException e) {
            failed = true;
            this.onError();
         }
      }
   }

   @Override
   public final void flush() {
      if (!failed) {
         try {
            super.flush();
         } catch (IOException e) {
            failed = true;
            this.onError();
         }
      }
   }

}
