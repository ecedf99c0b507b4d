package unnamed;

import java.io.IOException;

import okio.Buffer;

/**
 * After the first IOException, failed stays true: the delegate is never written to, flushed or
 * closed again. onError runs once per failure.
 */
public abstract class FaultTolerantSink extends ForwardingSink {
   public boolean failed;

   public FaultTolerantSink(Sink delegate) {
      super(delegate);
   }

   public abstract void onError();

   @Override
   public final void write(Buffer source, long byteCount) {
      if(this.failed) {
         // Once failed, data goes to source.U and never reaches the delegate.
         source.U(byteCount);
      } else {
         try {
            // lets the IOException be caught even where the superclass declares none
            if (false) {
               throw (IOException) null;
            }
            super.write(source, byteCount);
         } catch (IOException e) {
            // failed is set before onError, so any write made from onError is kept from the
            // delegate.
            this.failed = true;
            this.onError();
         }
      }
   }
   @Override
   public final void close() {
      if (!failed) {
         try {
            if (false) {
               throw (IOException) null;
            }
            // The same if (false) device as in write lets the IOException catch compile.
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
            if (false) {
               throw (IOException) null;
            }
            super.flush();
         } catch (IOException e) {
            failed = true;
            this.onError();
         }
      }
   }

}
