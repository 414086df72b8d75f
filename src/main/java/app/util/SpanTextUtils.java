package app.util;

import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import java.util.Locale;

import coroutine.Interceptor;
import coroutine.ResumeContext;
import coroutine.Resumable;
import impl.ResumableImpl;

public class SpanTextUtils {
	public static void setSpanReplacing(Spannable spannable, Object span, int spanStartIndex, int spanEndIndex, int spanFlags) {
		// Remove existing spans of the same type that have the same range and flags.
		Object[] existingSpans = spannable.getSpans(spanStartIndex, spanEndIndex, span.getClass());
		for (Object existingSpan : existingSpans) {
			if (spannable.getSpanStart(existingSpan) == spanStartIndex
					&& spannable.getSpanEnd(existingSpan) == spanEndIndex
					&& spannable.getSpanFlags(existingSpan) == spanFlags) {
				// Span of same range and flags found, remove it.
				spannable.removeSpan(existingSpan);
			}
		}

		// Set the new span.
		spannable.setSpan(span, spanStartIndex, spanEndIndex, spanFlags);
	}

	/**
	 * Locates the first instance of a {@link TextView} with the specified text contained within a {@link Toolbar}.
	 */
	@Nullable
	public static TextView findTextViewByText(@NonNull Toolbar toolbar, @NonNull CharSequence text) {
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			View childView = toolbar.getChildAt(i);

			if (childView instanceof TextView) {
				TextView childTextView = (TextView) childView;

				if (TextUtils.equals(childTextView.getText(), text)) {
					return childTextView;
				}
			}
		}

		return null;
	}

	public static final <T> Resumable<T> interceptedContinuation(Resumable<? super T> continuation) {
		ResumableImpl impl = continuation instanceof ResumableImpl ? (ResumableImpl) continuation : null;
		if (impl != null) {
			continuation = impl.intercepted;
			if (continuation == null) {
				// Ask the context's interceptor once and cache the result on the frame.
				ResumeContext context = impl.context;
				Interceptor interceptor = context.get(Interceptor.Key.instance);
				if (interceptor == null || (continuation = interceptor.intercept(impl)) == null) {
					continuation = impl;
				}
				impl.intercepted = (Resumable<Object>) continuation;
			}
		}
		return (Resumable<T>) continuation;
	}

	public static String toLowerOrEmpty(String input) {
		return input != null ? input.toLowerCase(Locale.ENGLISH) : "";
	}

	public static String normalize(String input) {
		return toLowerOrEmpty(input).trim();
	}
}
