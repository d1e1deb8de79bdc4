/*
 * Holds stateless conversions used by the fragments: mapping small int codes, numbered from 1, to
 * names or flags; zero-as-missing checks that throw NullPointerException; and a few string,
 * arithmetic and OpenCV helpers. Most code mappers reject a code outside their range, either with
 * throw null, which raises NullPointerException, or with NoWhenBranchMatchedException.
 * getJsonTokenName and getBarcodeFormatName instead return the text "null" for an unknown code.
 * getOffsetCode reads shared state from ContextHolder and calls SdkValidator.ensureInitialized
 * before reading it.
 */
package com.zendaza.argo.Fragment;

import kotlin.NoWhenBranchMatchedException;
import intrinsics.IntrinsicChecks;
import fbsdk.ContextHolder;
import validation.SdkValidator;

import java.util.HashSet;
import java.util.List;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.utils.Converters;

public abstract class FragmentHelpers {
   public static final int DEFAULT_TYPE = 3;

   /**
    * Maps null to 1, true to 2 and false to 3. No input gives 0.
    */
   public static int toTriState(Boolean state) {
      if (state == null)
         return 1;
      return state ? 2 : 3;
   }

   public static void checkParamNotNull(int value, String paramName) {
      // A value of 0 counts as the missing case, and any other value returns with no effect. The
      // message names the first method outside IntrinsicChecks on the stack, for example
      // "Parameter specified as non-null is null: method Foo.bar, parameter id".
      if (value == 0) {
         StackTraceElement[] stackTraceElement = Thread.currentThread().getStackTrace();
         String name = IntrinsicChecks.class.getName();
         // Skip the frames before and inside the checking class to reach the caller.
         int index;
         for (index = 0; !stackTraceElement[index].getClassName().equals(name); ++index) {
         }

         while (stackTraceElement[index].getClassName().equals(name)) {
            ++index;
         }

         StackTraceElement elem = stackTraceElement[index];
         String message = new StringBuilder("Parameter specified as non-null is null: method ").append(elem.getClassName())
                 .append(".").append(elem.getMethodName()).append(", parameter ").append(paramName).toString();
         NullPointerException ex = new NullPointerException(message);
         IntrinsicChecks.trimStackTrace(ex, IntrinsicChecks.class.getName());
         throw ex;
      }
   }

   public static void checkNotNull(int value) {
      // Uses the same zero test as checkParamNotNull, but throws with no message and does no stack
      // search.
      if (value == 0) {
         NullPointerException ex = new NullPointerException();
         IntrinsicChecks.trimStackTrace(ex, IntrinsicChecks.class.getName());
         throw ex;
      }
   }

   public static void checkNotNullMessage(int value, String message) {
      if (value == 0) {
         // The message is the given text plus " must not be null", so "view" becomes "view must
         // not be null".
         NullPointerException ex = new NullPointerException(message + " must not be null");
         IntrinsicChecks.trimStackTrace(ex, IntrinsicChecks.class.getName());
         throw ex;
      }
   }

   public static String getAlignmentName(int alignment) {
      // Codes 1 to 9 map to names. Code 0 and anything above 9 reach throw null, which throws
      // NullPointerException.
      switch (alignment) {
         case 1:
            return "NONE";
         case 2:
            return "LEFT";
         case 3:
            return "TOP";
         case 4:
            return "RIGHT";
         case 5:
            return "BOTTOM";
         case 6:
            return "BASELINE";
         case 7:
            return "CENTER";
         case 8:
            return "CENTER_X";
         case 9:
            return "CENTER_Y";
         default:
            throw null;
      }
   }

   public static String getVisibilityName(int audience) {
      // Codes 1 to 4 give NONE, ONLY_ME, FRIENDS and EVERYONE. getPrivacyName uses the same order
      // in lowercase, except that code 1 yields a null reference.
      if (audience != 1) {
         if (audience != 2) {
            if (audience != 3) {
               if (audience != 4) {
                  throw null;
               } else {
                  return "EVERYONE";
               }
            } else {
               return "FRIENDS";
            }
         } else {
            return "ONLY_ME";
         }
      } else {
         return "NONE";
      }
   }

   public static String getLoginBehaviorName(int behavior) {
      switch (behavior) {
         case 1:
            return "NATIVE_WITH_FALLBACK";
         case 2:
            return "NATIVE_ONLY";
         case 3:
            return "KATANA_ONLY";
         case 4:
            return "WEB_ONLY";
         case 5:
            return "WEB_VIEW_ONLY";
         case 6:
            return "DIALOG_ONLY";
         case 7:
            return "DEVICE_AUTH";
         default:
            throw null;
      }
   }

   public static String getJsonTokenName(int token) {
      switch (token) {
         case 1:
            return "BEGIN_ARRAY";
         case 2:
            return "END_ARRAY";
         case 3:
            return "BEGIN_OBJECT";
         case 4:
            return "END_OBJECT";
         case 5:
            return "NAME";
         case 6:
            return "STRING";
         case 7:
            return "NUMBER";
         case 8:
            return "BOOLEAN";
         case 9:
            return "NULL";
         case 10:
            return "END_DOCUMENT";
         // An unknown code returns the four-letter string "null", not a null reference, so callers
         // get no exception.
         default:
            return "null";
      }
   }

   public static String getBarcodeFormatName(int format) {
      switch (format) {
         case 1:
            return "AZTEC";
         case 2:
            return "CODABAR";
         case 3:
            return "CODE_39";
         case 4:
            return "CODE_93";
         case 5:
            return "CODE_128";
         case 6:
            return "DATA_MATRIX";
         case 7:
            return "EAN_8";
         case 8:
            return "EAN_13";
         case 9:
            return "ITF";
         case 10:
            return "MAXICODE";
         case 11:
            return "PDF_417";
         case 12:
            return "QR_CODE";
         case 13:
            return "RSS_14";
         case 14:
            return "RSS_EXPANDED";
         case 15:
            return "UPC_A";
         case 16:
            return "UPC_E";
         case 17:
            return "UPC_EAN_EXTENSION";
         // As in getJsonTokenName, codes outside 1 to 17 return the string "null".
         default:
            return "null";
      }
   }

   public static boolean isPrimaryFlag(int mode) {
      switch (mode) {
         case 1:
         case 4:
         case 6: {
            return true;
         }
         case 2:
         case 3:
         case 5:
         case 7: {
            return false;
         }
         default:
            throw null;
      }
   }

   public static boolean isEnabledMode(int mode) {
      // Codes 1 and 4 give true and codes 2 and 3 give false. Anything else throws
      // NullPointerException.
      if (mode != 1) {
         if (mode != 2 && mode != 3) {
            if (mode == 4)
               return true;
            throw null;
         }

         return false;
      }
      return true;
   }

   public static boolean isSecondaryMode(int mode) {
      // Codes 1 and 3 give true and codes 2 and 4 give false, so codes 3 and 4 are paired the
      // opposite way from isEnabledMode. Other codes throw NullPointerException.
      if (mode != 1) {
         if (mode != 2) {
            if (mode != 3) {
               if (mode == 4)
                  return false;
               throw null;
            }

            return true;
         }

         return false;
      }
      return true;
   }

   public static int toModeCode(int mode) {
      // Returns codes 1 to 4 unchanged: result starts at 1 and is raised at each failed test. Any
      // other code throws NullPointerException.
      int result = 1;
      if (mode != 1) {
         result = 2;
         if (mode != 2) {
            result = 3;
            if (mode != 3) {
               if (mode == 4)
                  return 4;
               throw null;
            }
         }
      }
      return result;

   }

   // Offsets the mode's ordinal by the configured request code base.
   public static final int getOffsetCode(int mode) {
      HashSet behaviors = ContextHolder.behaviors;
      SdkValidator.ensureInitialized();
      int offset = ContextHolder.requestCodeOffset;
      // The mode is shifted to a 0-based ordinal and added to the offset. With an offset of 100,
      // mode 1 gives 100 and mode 3 gives 102.
      return (mode - 1) + offset;
   }

   /**
    * Ordinal 0 gives "integrity_detect" and ordinal 1 gives "app_event_pred"; any other ordinal
    * throws NoWhenBranchMatchedException.
    */
   public static final String getFeatureName(int mode) {
      int ordinal = mode - 1;
      if (ordinal != 0) {
         if (ordinal != 1)
            throw new NoWhenBranchMatchedException();
         return "app_event_pred";
      }

      return "integrity_detect";
   }

   public static final String getMtmlFeatureName(int mode) {
      // Uses the same ordinal test as getFeatureName with prefixed uppercase names. Mode 1 gives
      // MTML_INTEGRITY_DETECT, mode 2 gives MTML_APP_EVENT_PRED, and any other mode throws
      // NoWhenBranchMatchedException.
      int ordinal = mode - 1;
      if (ordinal != 0) {
         if (ordinal != 1)
            throw new NoWhenBranchMatchedException();
         return "MTML_APP_EVENT_PRED";
      }

      return "MTML_INTEGRITY_DETECT";
   }

   public static String concat(String prefix, StringBuilder suffix) {
      // The cast selects append(Object), which appends the suffix's current text, or "null" if
      // suffix is null. A null prefix makes the StringBuilder constructor throw
      // NullPointerException.
      return new StringBuilder(prefix).append((Object) suffix).toString();
   }

   public static String getResultName(int result) {
      if (result != 1) {
         if (result != 2) {
            if (result == 3)
               return "error";
            throw null;
         }

         return "cancel";
      }
      return "success";
   }

   public static String getPrivacyName(int privacy) {
      if (privacy != 1) {
         if (privacy != 2) {
            if (privacy != 3) {
             if (privacy != 4) throw null;
             return "everyone";
            }

            return "friends";
         }

         return "only_me";
      }
      return null;
   }

   public static String getAppName(int app) {
      if (app != 1) {
         if (app == 2)
            return "instagram";
         throw null;
      }
      return "facebook";
   }

   public static float scaleAndOffset(float value, float origin, float scale, float offset) {
      // Shifts value relative to origin, scales it, then adds offset. For example, value 5, origin
      // 2, scale 3 and offset 1 give (5 - 2) * 3 + 1 = 10.
      return (value - origin) * scale + offset;
   }

   public static String appendFragmentHash(CallFragment fragment, StringBuilder builder) {
      // Appends to the caller's builder, which keeps the added digits, and returns the builder's
      // whole text, not just the hash.
      builder.append(fragment.hashCode());
      return builder.toString();
   }

   public static String appendMatInfo(StringBuilder builder, int count, String separator, int type, String suffix) {
      builder.append(count);
      builder.append(separator);
      // CvType.channels reads the channel count from the Mat type, so a three-channel 8-bit type
      // appends 3.
      builder.append(CvType.channels(type));
      builder.append(suffix);
      return builder.toString();
   }

   public static String appendPagerHash(CallPagerFragment fragment, StringBuilder builder) {
      builder.append(fragment.hashCode());
      return builder.toString();
   }

   public static void matToVectors(Mat matA, List outA, Mat matB, List outB) {
      // Each source Mat is released right after its own conversion, and matA is finished before
      // matB is touched.
      Converters.Mat_to_vector_Mat(matA, outA);
      matA.release();
      Converters.Mat_to_vector_Mat(matB, outB);
      matB.release();
   }
}
