package impl;

import coroutine.ResumeContext;
import coroutine.Resumable;

/**
 * A resumable computation bound to its context. Its intercepted form is looked up once and then
 * kept here.
 */
public abstract class ResumableImpl implements Resumable<Object> {

	public final ResumeContext context;

	public Resumable<Object> intercepted;

	protected ResumableImpl(ResumeContext context) {
		this.context = context;
	}
}
