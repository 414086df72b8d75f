/*
 * Tests SpanTextUtils under Robolectric: replacing a span on a spannable, finding a toolbar's
 * title view by its text, two string normalisers, and the caching of an intercepted resumable.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import coroutine.Interceptor;
import coroutine.ResumeContext;
import coroutine.Resumable;
import impl.ResumableImpl;

@RunWith(RobolectricTestRunner.class)
public class SpanTextUtilsTest {

    @Test
    public void aSpanOfTheSameRangeAndFlagsIsReplaced() {
        SpannableString text = new SpannableString("Episode 12");
        text.setSpan(new ForegroundColorSpan(Color.RED), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(Color.GREEN), 8, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpanTextUtils.setSpanReplacing(text, new ForegroundColorSpan(Color.BLUE), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan[] spans = text.getSpans(0, 10, ForegroundColorSpan.class);
        // Two spans remain. The red one at 0 to 7 was swapped for the blue one. The green one at 8
        // to 10 covers another range and is kept.
        assertEquals(2, spans.length);
        assertEquals(Color.BLUE, text.getSpans(0, 7, ForegroundColorSpan.class)[0].getForegroundColor());
    }

    @Test
    public void theToolbarTitleIsFoundByItsText() {
        // The toolbar needs an AppCompat theme to build, and it creates its title TextView only
        // once a title is set.
        Toolbar toolbar = new Toolbar(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                androidx.appcompat.R.style.Theme_AppCompat));
        toolbar.setTitle("Downloads");

        assertEquals("Downloads", SpanTextUtils.findTextViewByText(toolbar, "Downloads").getText().toString());
        assertNull(SpanTextUtils.findTextViewByText(toolbar, "Settings"));
        // Normalising trims both ends and lowercases; null gives the empty string rather than
        // throwing.
        assertEquals("iron garden", SpanTextUtils.normalize("  Iron GARDEN "));
        assertEquals("", SpanTextUtils.toLowerOrEmpty(null));
    }

    @Test
    public void theInterceptorIsAskedOnceAndItsResultKept() {
        // A one-element array lets the anonymous interceptor count its calls, since inner classes
        // can capture only effectively final locals.
        int[] asked = {0};
        Interceptor interceptor = new Interceptor() {
            @Override
            public <T> Resumable<T> intercept(Resumable<T> resumable) {
                asked[0]++;
                return new Resumable<T>() {
                };
            }
        };
        // The context answers only the interceptor key, compared by identity with the shared
        // Key.instance, and null for any other.
        ResumeContext context = new ResumeContext() {
            @Override
            @SuppressWarnings("unchecked")
            public <E extends Element> E get(Key<E> key) {
                return key == Interceptor.Key.instance ? (E) interceptor : null;
            }
        };
        ResumableImpl frame = new ResumableImpl(context) {
        };
        // The first call asks the interceptor and keeps its result in the frame; the second call
        // must return that same object without asking again.
        Resumable<Object> first = SpanTextUtils.interceptedContinuation(frame);

        assertSame(first, SpanTextUtils.interceptedContinuation(frame));
        assertEquals(1, asked[0]);
    }
}
