/*
 * Static helpers and abstract hooks for subclasses. The helpers cover byte-to-hex formatting,
 * quiet closing, copying a raw resource to a file, cursor column lookup, temp font file creation,
 * and text layout and baseline padding for a TextView with an API 28 split. The static helpers
 * share no state and can be called in any order.
 */
package compat.text;

import graph.Graph;
import graph.Node;
import graph.Range;

import textlayout.TextLayoutParams;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Paint;
import android.icu.text.DecimalFormatSymbols;
import android.os.Build;
import android.os.StrictMode;
import android.text.InputType;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.method.PasswordTransformationMethod;
import android.widget.TextView;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public abstract class CompatUtils {

    public abstract boolean compareObjects(Graph graph, Object obj, Object obj2);

    public abstract boolean compareEntries(Graph graph, Range range, Range range2);

    public abstract boolean compareNodes(Graph graph, Node node, Node node2);

    public abstract void onNodeChanged(Node node, Node node2);

    public abstract void onNodeStateChanged(Node node, Thread thread);

    /**
     * Being static synchronized, calls lock the class and run one at a time. Each byte gives two
     * uppercase digits, and %X adds 256 to negative bytes, so {0x0A, -1} gives "0AFF". A null
     * array gives "".
     */
    public static synchronized String bytesToHexString(byte[] src) {
        if (src == null) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder("");
        try {
            for (int i = 0; i < src.length; i++) {
                ByteBuffer bb = ByteBuffer.allocate(1);
                byte v = bb.wrap(src, i, 1).get();

                String hv = String.format("%02X", v);
                stringBuilder.append(hv);
            }
        } catch (Exception e) {
            // the digits written so far are returned
        }

        return stringBuilder.toString();
    }

    /**
     * Output is lowercase. ORing with 0xFFFFFF00 forces eight hex digits, so substring(6) keeps
     * the last two: byte 10 gives "ffffff0a" and then "0a", and byte -1 gives "ff". A null array
     * gives "".
     */
    public static String toHex(byte[] byteArray) {
        if (byteArray == null) {
            return "";
        } else {
            int startPos = 0;
            int length = byteArray.length;

            if (byteArray.length >= startPos + length) {
                StringBuilder result = new StringBuilder("");

                for (int i = startPos; i < startPos + length; i++) {
                    int intNum = ((int)byteArray[i]) & 0xFF;
                    String hexInt = Integer.toHexString(0xFFFFFF00 | intNum).substring(6);
                    result.append(hexInt);
                }

                return result.toString();
            } else {
                throw new IllegalArgumentException("startPos(" + startPos + ")+length(" + length + ") > byteArray.length(" + byteArray.length + ")");
            }
        }
    }

    /**
     * putInt sign-extends the byte, so the result equals its signed value: 0xFF gives -1, not 255.
     * The flip moves the position back to 0 for getInt.
     */
    public static int byteToInt(byte b) {
       ByteBuffer buf = ByteBuffer.allocate(Integer.BYTES);
       buf.putInt(b);
       buf.flip();//need flip
       return buf.getInt();
    }

    /**
     * A null argument is allowed, and an IOException from close is swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ioe) {
                // ignore
            }
        }
    }

    /**
     * Overwrites outFile in 1024-byte chunks until read returns -1. The StrictMode disk-write
     * allowance is restored in the finally block even when the copy fails. An IOException during
     * the copy returns false, and both streams are closed in every case.
     */
    public static boolean copyRawResource(File outFile, Resources res, int id) {
        FileOutputStream os = null;
        InputStream is = null;
        try {
            is = res.openRawResource(id);
            StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
            try {
                os = new FileOutputStream(outFile, false);
                byte[] buffer = new byte[1024];
                while (true) {
                    int bytes = is.read(buffer);
                    if (bytes == -1) {
                        break;
                    }
                    os.write(buffer, 0, bytes);
                }
                return true;
            } catch (IOException e) {
                e.getMessage();
                return false;
            } finally {
                closeQuietly(os);
                StrictMode.setThreadPolicy(oldPolicy);
            }
        } finally {
            closeQuietly(is);
        }
    }

  /**
   * Tries the plain name and then the backquoted name, so "order" and then "`order`". If neither
   * exists, getColumnIndexOrThrow throws IllegalArgumentException.
   */
  public static int getColumnIndexSafe(Cursor cursor, String column){
      int idx = cursor.getColumnIndex(column);
      if (idx >= 0)
          return idx;
      return cursor.getColumnIndexOrThrow("`"+column+"`");
  }

    /**
     * Names combine the process and thread ids, as in ".font1234-5678-0", with suffixes 0 to 99.
     * createNewFile succeeds only for a file that does not yet exist, so taken names are skipped.
     * Returns null when there is no cache dir or none of the 100 names could be created.
     */
    public static File createTempFontFile(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        final String prefix = ".font" + android.os.Process.myPid() + "-" +
                android.os.Process.myTid() + "-";
        File file = null;
        for (int i = 0; i < 100; ++i) {
            File candidate = new File(cacheDir, prefix + i);
            try {
                if (candidate.createNewFile()) {
                    file = candidate;
                    break;
                }
            } catch (IOException e) {
            }
        }
        return file;
    }

    /**
     * On API 28 and later the platform metrics are used as they are. Otherwise the paint is copied
     * and a direction is derived: password fields get LTR, and other fields map the view's text
     * direction.
     */
    public static TextLayoutParams createTextLayoutParams(TextView view) {
        int sdk = Build.VERSION.SDK_INT;
        if(sdk>=28) return new TextLayoutParams(view.getTextMetricsParams());

        TextDirectionHeuristic direction;
        TextPaint textPaint = new TextPaint(view.getPaint());
        if (view.getTransformationMethod() instanceof PasswordTransformationMethod)
            direction = TextDirectionHeuristics.LTR;
        else if (sdk >= 28 && (view.getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_PHONE) {
            // phone numbers follow the direction of the locale's digits
            byte digitRes = Character.getDirectionality(DecimalFormatSymbols.getInstance(view.getTextLocale()).getDigitStrings()[0].codePointAt(0));
            if (digitRes == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
                    digitRes == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC)
                direction = TextDirectionHeuristics.RTL;
            else
                direction = TextDirectionHeuristics.LTR;
        } else {
            boolean defaultIsRtl = (view.getLayoutDirection() == TextView.LAYOUT_DIRECTION_RTL);
            int textDirection = view.getTextDirection();
            switch (textDirection) {
                case TextView.TEXT_DIRECTION_FIRST_STRONG_RTL:
                    direction = TextDirectionHeuristics.FIRSTSTRONG_RTL;
                    break;
                case TextView.TEXT_DIRECTION_FIRST_STRONG_LTR:
                    direction = TextDirectionHeuristics.FIRSTSTRONG_LTR;
                    break;
                case TextView.TEXT_DIRECTION_RTL:
                    direction = TextDirectionHeuristics.RTL;
                    break;
                case TextView.TEXT_DIRECTION_LTR:
                    direction = TextDirectionHeuristics.LTR;
                    break;
                case TextView.TEXT_DIRECTION_LOCALE:
                    direction = TextDirectionHeuristics.LOCALE;
                    break;
                case TextView.TEXT_DIRECTION_ANY_RTL:
                    direction = TextDirectionHeuristics.ANYRTL_LTR;
                    break;
                default:
                    // Any other value, such as inherit, uses first-strong detection with the
                    // layout direction as the fallback.
                    direction = defaultIsRtl ? TextDirectionHeuristics.FIRSTSTRONG_RTL : TextDirectionHeuristics.FIRSTSTRONG_LTR;
                    break;
            }
        }
        return new TextLayoutParams(textPaint, direction, view.getBreakStrategy(), view.getHyphenationFrequency());
    }

    /**
     * A negative height throws. From API 28 the platform handles this. Otherwise first is top or
     * ascent, which is negative above the baseline, so padding = height + first: ascent -20 and
     * height 32 give a top padding of 12. A height not above |first| leaves the padding unchanged.
     */
    public static void setFirstBaselineTopPadding(TextView view, int firstBaselineToTopHeight) {
        if (firstBaselineToTopHeight < 0) {
            throw new IllegalArgumentException();
        }
        if(Build.VERSION.SDK_INT>=28) {
            view.setFirstBaselineToTopHeight(firstBaselineToTopHeight);
            return;
        }
        Paint.FontMetricsInt fontMetricsInt=view.getPaint().getFontMetricsInt();
        int first=view.getIncludeFontPadding()?fontMetricsInt.top:fontMetricsInt.ascent;
        if (firstBaselineToTopHeight > Math.abs(first)) {
            int paddingTop=firstBaselineToTopHeight+first;
            view.setPadding(view.getPaddingLeft(), paddingTop, view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    /**
     * There is no API split here. last is bottom or descent, which is positive below the baseline,
     * so padding = height - last: descent 5 and height 12 give a bottom padding of 7. A height not
     * above |last| leaves the padding unchanged.
     */
    public static void setLastBaselineBottomPadding(TextView view, int lastBaselineToBottomHeight) {
        if (lastBaselineToBottomHeight < 0) {
            throw new IllegalArgumentException();
        }
        Paint.FontMetricsInt fontMetricsInt=view.getPaint().getFontMetricsInt();
        int last=view.getIncludeFontPadding()?fontMetricsInt.bottom:fontMetricsInt.descent;
        if (lastBaselineToBottomHeight > Math.abs(last)) {
            int paddingBottom= lastBaselineToBottomHeight- last;
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), paddingBottom);
        }
    }

}
