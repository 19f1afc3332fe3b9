/*
 * After Restore View, decides which conversation the request belongs to and puts its id into the
 * request map, where ConversationScopeManager.isActive looks for it. A "conversationScopeId"
 * request parameter takes priority over the id stored in the view map. If neither is present, the
 * request has no conversation. An id that cannot be parsed, or that is missing from the session's
 * map of scopes, fails the request with ConversationScopeException.
 */
package com.privarel.tag;

import java.util.Map;

import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;

/**
 * <b>ConversationScopeRestoreListener</b> implements <code>PhaseListener</code> to restore a <code>ConversationScope</code> during <code>PhaseId.RESTORE_VIEW</code>
 *
 */
public class ConversationScopeRestoreListener implements PhaseListener {

	private static final long serialVersionUID = 1L;

	@Override
	public void afterPhase(PhaseEvent event) {
		FacesContext ctx = event.getFacesContext();
		
		String reqId = ctx.getExternalContext().getRequestParameterMap().get("conversationScopeId");
		Long id;
		if (reqId != null) {
			try {
				// For example, "abc" throws a NumberFormatException, and that is reported as an
				// unknown id.
				id = Long.valueOf(reqId);
			} catch (NumberFormatException e) {
				throw new ConversationScopeException("unknown conversationScopeId " + reqId);
			}
			
		} else {
			id = (Long) ctx.getViewRoot().getViewMap().get("conversationScopeId");
			if (id == null) {
				// no conversation existed, no conversation began
				return;
			}
		}
		
		@SuppressWarnings("unchecked")
		Map<Long, Map<String, Object>> scopesMap = (Map<Long, Map<String, Object>>) ctx.getExternalContext().getSessionMap().get("conversationScopes");
		// A null session map, for example after the session expired, is treated the same as an id
		// that was never begun.
		if (scopesMap != null && scopesMap.containsKey(id)) {
			ctx.getExternalContext().getRequestMap().put("conversationScopeId", id);
			Long idFromView = (Long) ctx.getViewRoot().getViewMap().get("conversationScopeId");
			// The view map is set to the chosen id, so a parameter naming a different conversation
			// replaces the id the view held before.
			if (idFromView == null) {
				ctx.getViewRoot().getViewMap().put("conversationScopeId", id);
			} else if (!idFromView.equals(id)) {
				ctx.getViewRoot().getViewMap().remove("conversationScopeId");
				ctx.getViewRoot().getViewMap().put("conversationScopeId", id);
			}
		} else {
			throw new ConversationScopeException("conversation " + id + " is inactive");
		}
	}

	@Override
	public void beforePhase(PhaseEvent event) {
		
	}

	@Override
	public PhaseId getPhaseId() {
		// execute after Restore View Phase
		return PhaseId.RESTORE_VIEW;
	}
}
