/*
 * Holds a dotted IPv4 address string with a cursor and a family code, and the meaning of cursor
 * depends on family. It is a prefix length for the address/mask constructor and for mask, a read
 * offset for nextPart, and an offset or label for toString. The address/mask constructor turns a
 * dotted mask into a prefix length, mask zeroes the host bits using that prefix, and toString
 * writes address/prefix for families 1 and 2.
 */
package unnamed;

import java.util.Locale;

import org.jsoup.helper.Validate;

public final class IpAddress {
   public String address;
   public int cursor;
   public final int family;

   public IpAddress(String ip, int length) {
      this.family = length;
      switch(length) {
      case 5:
         this.address = ip;
         this.cursor = 0;
         return;
      default:
         Validate.c(ip);
         this.address = ip;
         this.cursor = 0;
      }
   }

   public IpAddress(String subnet, String mask) {
      this.family = 2;
      this.address = subnet;

      long maskTemp = ipToLong(mask) + 4294967296L;
      int zeros = 0;
      for(; (maskTemp & 1L) == 0; maskTemp = maskTemp >> 1) {
         ++zeros;
      }

      // A contiguous mask leaves only ones above the trailing zeros.
      this.cursor = maskTemp == 8589934591L >> zeros ? 32 - zeros : 32;
   }

   public IpAddress(String address, int cursor, int family) {
      this.family = family;
      this.address = address;
      this.cursor = cursor;
   }

   public static long ipToLong(String ip) {
      String[] octets = ip.split("\\.");
      // Throws ArrayIndexOutOfBoundsException for fewer than four parts and NumberFormatException
      // for a non-numeric part.
      return (Long.parseLong(octets[0]) << 24) + 0L + ((long) Integer.parseInt(octets[1]) << 16) + ((long) Integer.parseInt(octets[2]) << 8) + Integer.parseInt(octets[3]);
   }

   public final long toLong() {
      switch(this.family) {
      case 1:
         String[] octets = this.address.split("\\.");
         return (Long.parseLong(octets[0]) << 24) + 0L + (Integer.parseInt(octets[1]) << 16) + (Integer.parseInt(octets[2]) << 8) + Integer.parseInt(octets[3]);
      default:
         return ipToLong(this.address);
      }
   }

   public final String nextPart() {
      String part = null;
      if (this.cursor != -1) {
         int dot = this.address.indexOf('.', this.cursor);
         if (dot == -1) {
            part = this.address.substring(this.cursor);
            this.cursor = -1;
            return part;
         }

         part = this.address.substring(this.cursor, dot);
         this.cursor = dot + 1;
      }

      return part;
   }

   public final boolean mask() {
      long value = ipToLong(this.address);
      long masked = 4294967295L << 32 - this.cursor & value;
      if (masked != value) {
         Locale locale = Locale.US;
         String format = "%d.%d.%d.%d";
         Object[] parts = new Object[]{(~0xffffffL & masked) >> 24, (0xff0000L & masked) >> 16, (0xff00L & masked) >> 8, masked & 255L};
         this.address = String.format(locale, format, parts);
         return true;
      } else {
         return false;
      }
   }

   @Override
   public final String toString() {
      switch(this.family) {
      case 1:
         return String.format(Locale.ENGLISH, "%s/%d", this.address, this.cursor);
      case 2:
         return String.format(Locale.ENGLISH, "%s/%d", this.address, this.cursor);
      case 3:
         // Family 3 prints the cursor as a label, and family 4 prints the address from the cursor
         // offset onward.
         return this.cursor + ": " + this.address;
      case 4:
         return this.address.substring(this.cursor);
      default:
         return super.toString();
      }
   }
}
