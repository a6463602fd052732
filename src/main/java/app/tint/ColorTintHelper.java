/*
 * Resolves color state lists for resource ids and applies color-filter tints, and separately
 * builds command APDUs through a shared session. The fields are declared as Object because their
 * contents depend on the constructor: the no-arg constructor fills them with resource-id arrays,
 * and the Context constructor stores an ApduSession and header-only ApduCommand objects.
 * resolveColorStateList casts the fields to int[] and exchangeApdu casts session to ApduSession,
 * so each method works only on an instance built by the matching constructor.
 */
package app.tint;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import app.apdu.ApduCommand;
import app.command.ApduConstants;
import app.result.IntArrayHolder;
import app.session.ApduSession;
import compat.text.CompatUtils;

import androidx.core.graphics.ColorUtils;

import g.B_2;
import g.T_2;
import g.i0;
import g.o_2;

import kr.co.s1.mobilecard.s1mobilecard.JniS1Pass;

public final class ColorTintHelper {
    /**
     * exchangeApdu casts this to ApduSession and also locks on it.
     */
    public final Object session;
    public Object pinCache;
    public Object keyCache;
    public Object dataCache;
    public Object cardCache;
    public Object signCache;

    /**
     * These arrays serve as membership lists for containsId inside resolveColorStateList.
     */
    public ColorTintHelper() {
        this.session = new int[]{2131099731, 2131099729, 2131099648};
        this.pinCache = new int[]{2131099672, 2131099713, 2131099679, 2131099674, 2131099675, 2131099678, 2131099677};
        this.keyCache = new int[]{2131099728, 2131099730, 2131099665, 2131099721, 2131099722, 2131099724, 2131099726, 2131099723, 2131099725, 2131099727};
        this.dataCache = new int[]{2131099703, 2131099663, 2131099702};
        this.cardCache = new int[]{2131099719, 2131099732};
        this.signCache = new int[]{2131099651, 2131099657, 2131099652, 2131099658};
    }

    public ColorTintHelper(Context context) {
        this.pinCache = null;
        this.keyCache = null;
        this.dataCache = null;
        this.cardCache = null;
        this.signCache = null;
        // The context is set before the session is stored in the final field, which makes it ready
        // for exchangeApdu.
        ApduSession express = new ApduSession();
        express.context = context;
        this.session = express;
        byte[] cla = new byte[1];
        byte[] ins = new byte[1];
        byte[] p1 = new byte[1];
        byte[] p2 = new byte[1];
        // Type 0 parses only the first four bytes of each constant.
        this.pinCache = new ApduCommand(0, ApduConstants.PIN_COMMAND);
        this.keyCache = new ApduCommand(0, ApduConstants.KEY_COMMAND);
        this.dataCache = new ApduCommand(0, ApduConstants.DATA_COMMAND);
        this.cardCache = new ApduCommand(0, ApduConstants.CARD_COMMAND);
        this.signCache = new ApduCommand(0, ApduConstants.SIGN_COMMAND);
        byte[] header = ApduConstants.COMMAND_HEADER;
        System.arraycopy(header, 0, cla, 0, 1);
        System.arraycopy(header, 1, ins, 0, 1);
        System.arraycopy(header, 2, p1, 0, 1);
        System.arraycopy(header, 3, p2, 0, 1);
    }

    /**
     * Linear scan that returns false on an empty array; a null array throws NullPointerException.
     */
    public static boolean containsId(int[] ids, int id) {
        for (int i : ids) {
            if (i == id) return true;
        }
        return false;
    }

    /**
     * ColorStateList returns the color of the first state set that matches, so the order of
     * entries decides priority. Entries 1 and 2 use ColorUtils.compositeColors(baseColor2,
     * baseColor), which lays baseColor2 over baseColor according to baseColor2's alpha; entry 3 is
     * the raw baseColor.
     */
    public static ColorStateList createColorStateList(Context context, int baseColor) {
        int[] stateList = new int[4];
        int baseColor2 = i0.c(context, 2130837591);
        stateList[0] = i0.b(context, 2130837589);

        int[][] states = new int[4][];
        states[0] = i0.b;
        states[1] = i0.d_3;
        stateList[1] = ColorUtils.compositeColors(baseColor2, baseColor);

        states[2] = i0.c_3;
        stateList[2] = ColorUtils.compositeColors(baseColor2, baseColor);

        states[3] = i0.f;
        stateList[3] = baseColor;

        return new ColorStateList(states, stateList);
    }

    public static void applyTint(Drawable drawable, int color) {
        PorterDuff.Mode tintMode = o_2.b;
        if (B_2.a(drawable)) {
            // When B_2.a returns true, the drawable is mutated first, so the filter goes onto its
            // own state instead of state shared with other drawables loaded from the same
            // resource.
            drawable = drawable.mutate();
        }
        PorterDuffColorFilter filter;
        // Holding the o_2 class lock makes concurrent calls to T_2.g run one at a time.
        synchronized (o_2.class) {
            filter = T_2.g(color, tintMode);
        }
        drawable.setColorFilter(filter);
    }

    /**
     * Any expectedLength that is not exactly 13 characters returns a holder with a null response
     * without touching the session. Otherwise the whole prepare-and-build sequence runs under the
     * session's lock, so concurrent callers cannot interleave state and step changes.
     */
    public IntArrayHolder exchangeApdu(byte[] buffer, String hexCommand, String expectedLength) {
        IntArrayHolder result = new IntArrayHolder();
        result.response = null;
        if (expectedLength.length() != 13) {
            result.response = null;
            return result;
        }

        ApduSession session = (ApduSession) this.session;
        synchronized (session) {
            session.prepare(buffer, hexCommand, expectedLength);
            // State 4 is reset here, before the checks below, so it falls through to one of the
            // command-building branches.
            if (4 == session.state) {
                session.step = -1;
                session.state = -1;
            }
            // These state/step pairs reset the session and answer with the error response
            if ((1 == session.state) && (2 == session.step)) {
                session.step = -1;
                session.state = -1;
                result.response = ApduConstants.ERROR_RESPONSE;
            } else if ((2 == session.state) && (3 == session.step)) {
                session.step = -1;
                session.state = -1;
                result.response = ApduConstants.ERROR_RESPONSE;
            } else if ((3 == session.state) && (4 == session.step)) {
                session.step = -1;
                session.state = -1;
                result.response = ApduConstants.ERROR_RESPONSE;
            } else if (session.secureMode != 0) {
                String commandHex = CompatUtils.bytesToHexString(session.buildCommandData());
                JniS1Pass jniS1Pass = new JniS1Pass();
                commandHex.getClass();
                byte[] response = jniS1Pass.makeCommandAPDU(session.commandKey, session.commandParam, commandHex);
                CompatUtils.bytesToHexString(response);
                jniS1Pass.getError();
                session.errorCode = jniS1Pass.getError();
                result.response = response;
            } else {
                // Without secure mode, the session builds the command itself.
                result.response = session.buildPlainCommand();
            }
        }
        return result;
    }

    /**
     * Checks run in a fixed order, the first match wins, and an unmatched id returns null. The
     * containsId checks cast pinCache, cardCache and signCache to int[], so calling this on a
     * Context-built instance throws ClassCastException.
     */
    public ColorStateList resolveColorStateList(Context context, int colorResId) {
        if (colorResId == 2131099668) {
            return context.getColorStateList(2130968597);
        }
        if (colorResId == 2131099718) {
            return context.getColorStateList(2130968600);
        }
        if (colorResId == 2131099717) {
            int[][] states = new int[3][];
            int[] stateList = new int[3];
            ColorStateList defaultState = i0.d(context, 2130837596);
            // A stateful list supplies colors from its own state table and default; otherwise
            // every color comes from i0 lookups on the same attribute.
            if (defaultState != null && defaultState.isStateful()) {
                states[0] = i0.b;
                stateList[0] = defaultState.getColorForState(states[0], 0);

                states[1] = i0.e;
                stateList[1] = i0.c(context, 2130837590);

                states[2] = i0.f;
                stateList[2] = defaultState.getDefaultColor();
            } else {
                states[0] = i0.b;
                stateList[0] = i0.b(context, 2130837596);

                states[1] = i0.e;
                stateList[1] = i0.c(context, 2130837590);

                states[2] = i0.f;
                stateList[2] = i0.c(context, 2130837596);
            }
            return new ColorStateList(states, stateList);
        }
        if (colorResId == 2131099656) {
            return createColorStateList(context, i0.c(context, 2130837589));
        }
        if (colorResId == 2131099650) {
            // A base of 0 makes entry 3 zero, and entries 1 and 2 become baseColor2 composited
            // over 0.
            return createColorStateList(context, 0);
        }
        if (colorResId == 2131099655) {
            return createColorStateList(context, i0.c(context, 2130837587));
        }
        if (colorResId == 2131099715 || colorResId == 2131099716) {
            return context.getColorStateList(2130968599);
        }
        if (containsId((int[]) this.pinCache, colorResId)) {
            return i0.d(context, 2130837592);
        }
        if (containsId((int[]) this.cardCache, colorResId)) {
            return context.getColorStateList(2130968596);
        }
        if (containsId((int[]) this.signCache, colorResId)) {
            return context.getColorStateList(2130968595);
        }
        if (colorResId == 2131099712) {
            return context.getColorStateList(2130968598);
        }
        return null;
    }
}
