/*
 * Immutable holder of text layout settings. The one-argument constructor copies paint, direction,
 * break strategy and hyphenation frequency out of a platform PrecomputedText.Params and keeps that
 * object too. The four-argument constructor takes the parts directly and leaves params null. Both
 * pass through the private constructor, so params is non-null only when built from platform
 * Params.
 */
package textlayout;

import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;

/** Text layout parameters: the platform's PrecomputedText.Params, or their parts. */
public final class TextLayoutParams {
    public final PrecomputedText.Params params;
    public final TextPaint paint;
    public final TextDirectionHeuristic direction;
    public final int breakStrategy;
    public final int hyphenationFrequency;

    public TextLayoutParams(PrecomputedText.Params params) {
        // params must be non-null, since its getters run while the arguments are evaluated.
        this(params, params.getTextPaint(), params.getTextDirection(), params.getBreakStrategy(), params.getHyphenationFrequency());
    }

    public TextLayoutParams(TextPaint paint, TextDirectionHeuristic direction, int breakStrategy, int hyphenationFrequency) {
        this(null, paint, direction, breakStrategy, hyphenationFrequency);
    }

    private TextLayoutParams(PrecomputedText.Params params, TextPaint paint, TextDirectionHeuristic direction, int breakStrategy, int hyphenationFrequency) {
        this.params = params;
        this.paint = paint;
        this.direction = direction;
        this.breakStrategy = breakStrategy;
        this.hyphenationFrequency = hyphenationFrequency;
    }
}
