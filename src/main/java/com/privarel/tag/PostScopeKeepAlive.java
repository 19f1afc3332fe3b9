package com.privarel.tag;

import java.util.Map;

import javax.el.ELContext;
import javax.el.ELResolver;
import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;

/**
 * <b>PostScopeKeepAlive</b> implements <code>PhaseListener</code> to keep a <code>PostScope</code> alive during <code>PhaseId.RENDER_RESPONSE</code>
 * 
 *
 */
public class PostScopeKeepAlive implements PhaseListener {

	private static final long serialVersionUID = 1L;

	/**
	 * No-op
	 */
	public void afterPhase(PhaseEvent event) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void beforePhase(PhaseEvent event) {
		FacesContext fc = event.getFacesContext();
		// Only requests that stored a post-scoped bean have this map.
		Map<String, Object> map = (Map<String, Object>) fc.getExternalContext().getRequestMap().get("com.privarel.tag.PostScope");
		if (map == null) {
			return;
		}
		
		// resolving the postScope bean keeps it alive for this request
		ELContext elContext = fc.getELContext();
		ELResolver elResolver =  elContext.getELResolver();
		// The cast fails if "postScope" resolves to another type; the value itself is unused.
		PostScope postScope = (PostScope) elResolver.getValue(elContext, null, "postScope");
	}

	@Override
	public PhaseId getPhaseId() {
		// execute before Render Response Phase
		return PhaseId.RENDER_RESPONSE;
	}
}
