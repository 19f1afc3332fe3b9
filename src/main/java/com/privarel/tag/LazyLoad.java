/*
 * Renders a placeholder on full page loads and the real children only in Ajax partial responses,
 * so the content arrives in a second request after the page loads. The first LazyLoad encoded in a
 * full request scans the whole view for LazyLoad components and writes one script. That script,
 * run at window load, fires the Ajax requests that re-render them. A request-map flag stops later
 * instances from writing the script again.
 */
package com.privarel.tag;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;
import javax.faces.component.html.HtmlPanelGroup;
import javax.faces.component.visit.VisitCallback;
import javax.faces.component.visit.VisitContext;
import javax.faces.component.visit.VisitResult;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * <b>LazyLoad</b> <code>UIComponent</code> enables partial refresh after onload
 * 
 */
@FacesComponent("LazyLoad")
public class LazyLoad extends HtmlPanelGroup {

	@Override
	public void encodeChildren(FacesContext ctx) throws IOException {
		if (!ctx.getPartialViewContext().isPartialRequest()) {
			if (!ctx.getExternalContext().getRequestMap().containsKey("com.privarel.tag.lazyload")) {
				// The tree visit finds every LazyLoad in the view, not only this one and its
				// descendants, so a single script covers them all.
				final VisitContext vctx = VisitContext.createVisitContext(ctx);
				// LinkedHashSet keeps document order and ignores a component visited twice.
				final Set<LazyLoad> lazyLoads = new LinkedHashSet<LazyLoad>();
				final VisitCallback vcall = new VisitCallback() {

					@Override
					public VisitResult visit(VisitContext context, UIComponent target) {
						if (target instanceof LazyLoad) {
							lazyLoads.add((LazyLoad) target);
						}
						return VisitResult.ACCEPT;
					}
				};

				ctx.getViewRoot().visitTree(vctx, vcall);

				final StringBuffer fun = new StringBuffer();
				StringBuffer globalLazyLoadIds = new StringBuffer();
				// Non-global components each get their own Ajax call. Global ones are gathered
				// into one space-separated id list, so they refresh in a single request. For
				// example, global a and b with non-global c give one call rendering c, then one
				// rendering "a b".
				for (LazyLoad ll : lazyLoads) {
					if (ll.isGlobal()) {
						if (globalLazyLoadIds.length() > 0) {
							globalLazyLoadIds.append(" ");
						}
						globalLazyLoadIds.append(ll.getClientId());
					} else {
						fun.append("mojarra.ab(document.getElementById('").append(ll.getClientId()).append("'),null,'refresh',0,'").append(ll.getClientId()).append("');\n");
					}
				}
				if (globalLazyLoadIds.length() > 0) {
					// The shared call for global components uses the client id of the instance
					// that writes the script as its source element.
					fun.append("mojarra.ab(document.getElementById('").append(getClientId()).append("'),null,'refresh',0,'").append(globalLazyLoadIds).append("');\n");
				}

				final ResponseWriter rw = ctx.getResponseWriter();
				rw.write("<script type=\"text/javascript\">\n");
				rw.write("function com_privarel_tag_lazyload_onload(){\n");
				rw.write(fun.toString());
				rw.write("}\n");
				rw.write("if(window.attachEvent) { \n");
				rw.write("window.attachEvent('onload', com_privarel_tag_lazyload_onload);\n");
				rw.write("} else {\n");
				// An existing window.onload handler is kept and run before the lazy-load handler,
				// not overwritten. Browsers with attachEvent add the handler alongside others
				// instead.
				rw.write("if(window.onload) {\n");
				rw.write("var com_privarel_tag_lazyload_curronload = window.onload;\n");
				rw.write("window.onload = function() {\n");
				rw.write("com_privarel_tag_lazyload_curronload.call();\n");
				rw.write("com_privarel_tag_lazyload_onload();\n");
				rw.write("};\n");
				rw.write("} else {\n");
				rw.write("window.onload = com_privarel_tag_lazyload_onload;\n");
				rw.write("}\n");
				rw.write("}\n");
				rw.write("</script>\n");
				// Set after writing, so only the first LazyLoad encoded in the request emits the
				// script.
				ctx.getExternalContext().getRequestMap().put("com.privarel.tag.lazyload", "com.privarel.tag.lazyload");
			}
			// encode temporal content in full response only
			UIComponent temporalContent = this.getFacet("temporal");
			if (temporalContent != null) {
				// The "temporal" facet is the placeholder shown until the Ajax response replaces
				// it; without the facet nothing is rendered here on a full load.
				temporalContent.encodeAll(ctx);
			}
		} else {
			// encode full content in partial response only
			super.encodeChildren(ctx);
		}
	}
	
	private boolean global = true;

	public boolean isGlobal() {
		return global;
	}

	public void setGlobal(boolean global) {
		this.global = global;
	}
}
