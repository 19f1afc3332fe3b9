package com.privarel.tag;

import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;

/**
 * <b>ConversationScopeKeepAlive</b> implements <code>PhaseListener</code> to keep a <code>ConversationScope</code> alive during <code>PhaseId.RENDER_RESPONSE</code>
 * 
 *
 */
public class ConversationScopeKeepAlive implements PhaseListener {

	private static final long serialVersionUID = 1L;

	/**
	 * No-op
	 */
	public void afterPhase(PhaseEvent event) {
	}

	@Override
	public void beforePhase(PhaseEvent event) {
		FacesContext ctx = event.getFacesContext();
		// Set by begin or the restore listener and removed by finish, so null means there is
		// nothing to carry over.
		Long id = (Long) ctx.getExternalContext().getRequestMap().get("conversationScopeId");
		if (id == null) {
			// conversation already ended
			return;
		}
		// Storing the id in the view map lets the next postback restore the conversation without a
		// request parameter.
		ctx.getViewRoot().getViewMap().put("conversationScopeId", id);
	}

	@Override
	public PhaseId getPhaseId() {
		// execute before Render Response Phase
		return PhaseId.RENDER_RESPONSE;
	}
}
