/*
 * Maps letter-coded account ids back to digits one character at a time.
 */
package kd.bos.ext.hr.web.util;

/**
 * Helpers for the short safe URI. Its account id parameter "a" comes letter-coded: each letter a..j
 * (either case) stands for the digit 0..9.
 */
public class SafeUriUtil {

   // Letters a..j (either case) become the digits 0..9; every other character stays, so an
   // all-digit id comes back unchanged.
   public static String transferAlphabeticToNumber(String text) {
      StringBuilder sb = new StringBuilder(text.length());

      for(int i = 0; i < text.length(); ++i) {
         char c = Character.toLowerCase(text.charAt(i));
         if (c >= 'a' && c <= 'j') {
            // For "bCa": b gives 1, C lowercases to c and gives 2, a gives 0, so the result is
            // "120"; an unmatched letter such as "K" keeps its case because the original character
            // is appended.
            sb.append((char)('0' + (c - 'a')));
         } else {
            sb.append(text.charAt(i));
         }
      }

      return sb.toString();
   }
}
