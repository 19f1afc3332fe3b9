/*
 * Validates a group of JSF inputs together during the validation phase. After its children
 * validate, it walks its own subtree and collects the editable inputs, optionally limited by the
 * comma-separated ids in inputIds. If every collected input is valid, their values go in visit
 * order to a method expression taken from the "validator" attribute. A ValidatorException, thrown
 * directly or wrapped in an ELException, marks all collected inputs invalid and queues its
 * messages under this component's client id.
 */
package com.privarel.tag;

import java.util.LinkedList;
import java.util.List;

import javax.el.ELContext;
import javax.el.ELException;
import javax.el.ExpressionFactory;
import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.application.FacesMessage;
import javax.faces.component.EditableValueHolder;
import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;
import javax.faces.component.UIComponentBase;
import javax.faces.component.visit.VisitCallback;
import javax.faces.component.visit.VisitContext;
import javax.faces.component.visit.VisitResult;
import javax.faces.context.FacesContext;
import javax.faces.validator.ValidatorException;

@FacesComponent("ValidateGroup")
public class ValidateGroup extends UIComponentBase {

    /**
     * Ids are plain component ids, not client ids; whitespace around commas is ignored, and null
     * means every editable input in the subtree.
     */
    private String inputIds;

    @Override
    public String getFamily() {
        return null;
    }

    public String getInputIds() {
        return this.inputIds;
    }

    public void setInputIds(String inputIds) {
        this.inputIds = inputIds;
    }

    @Override
    public void processValidators(FacesContext ctx) {
        // Children validate first, so their isValid flags are already set when the group check
        // reads them below.
        super.processValidators(ctx);
        // The attribute is fetched as an expression, not evaluated, so its string can be
        // recompiled as a method expression further down.
        ValueExpression validatorValEx = this.getValueExpression("validator");
        if (validatorValEx == null) {
            throw new RuntimeException("attribute validator is required");
        }
        VisitContext vctx = VisitContext.createVisitContext(ctx);
        // For example, "start , end" splits into ["start", "end"], and each entry must equal
        // target.getId() exactly.
        final String[] ids = this.inputIds == null ? null : this.inputIds.split("\\s*,\\s*");
        final List<EditableValueHolder> list = new LinkedList<>();
        // Collects the editable inputs below this component, limited to inputIds when given
        VisitCallback vcall = new VisitCallback() {

            @Override
            public VisitResult visit(VisitContext context, UIComponent target) {
                if (!(target instanceof EditableValueHolder)) {
                    return VisitResult.ACCEPT;
                }
                EditableValueHolder evh = (EditableValueHolder) target;
                if (ids != null) {
                    String id = target.getId();
                    boolean contains = false;
                    for (String s : ids) {
                        if (id.equals(s)) {
                            contains = true;
                            break;
                        }
                    }
                    if (!contains) {
                        return VisitResult.ACCEPT;
                    }
                }
                list.add(evh);
                return VisitResult.ACCEPT;
            }
        };
        this.visitTree(vctx, vcall);
        // values[i] pairs with list.get(i), in the order visitTree reached the inputs.
        Object[] values = new Object[list.size()];

        // The group validator only runs when every collected input is valid on its own
        for (int i = 0; i < list.size(); i++) {
            EditableValueHolder evh = list.get(i);
            if (!evh.isValid()) {
                // One invalid input ends the group check without calling the validator or adding
                // any message.
                return;
            }
            values[i] = evh.getValue();
        }
        String validatorEx = validatorValEx.getExpressionString();
        ExpressionFactory elfactory = ctx.getApplication().getExpressionFactory();
        ELContext elctx = ctx.getELContext();
        // The target method must take (FacesContext, UIComponent, Object[]); any return value is
        // ignored.
        MethodExpression method = elfactory.createMethodExpression(elctx, validatorEx, Void.class, new Class<?>[]{FacesContext.class, UIComponent.class, Object[].class});
        try {
            // The group component itself is passed as the UIComponent argument.
            method.invoke(elctx, new Object[]{ctx, this, values});
        } catch (ValidatorException e) {
            FacesMessage fm = e.getFacesMessage();
            if (fm != null) {
                // Messages are attached to this group component rather than to the individual
                // inputs.
                ctx.addMessage(this.getClientId(), fm);
            }
            if (e.getFacesMessages() != null) {
                for (FacesMessage detail : e.getFacesMessages()) {
                    ctx.addMessage(this.getClientId(), detail);
                }
            }
            // Every collected input is flagged invalid, then validationFailed and renderResponse
            // skip the later phases and redisplay the form.
            for (EditableValueHolder evh : list) {
                evh.setValid(false);
            }
            ctx.validationFailed();
            ctx.renderResponse();
        } catch (ELException ex) {
            // invoke reports an exception from the target method as an ELException whose cause is
            // the original, so a wrapped ValidatorException gets the same handling as a direct
            // one.
            if (ex.getCause() != null && ex.getCause() instanceof ValidatorException) {
                ValidatorException e = (ValidatorException) ex.getCause();
                FacesMessage fm = e.getFacesMessage();
                if (fm != null) {
                    ctx.addMessage(this.getClientId(), fm);
                }
                if (e.getFacesMessages() != null) {
                    for (FacesMessage detail : e.getFacesMessages()) {
                        ctx.addMessage(this.getClientId(), detail);
                    }
                }
                for (EditableValueHolder evh : list) {
                    evh.setValid(false);
                }
                ctx.validationFailed();
                ctx.renderResponse();
            } else {
                // Any other EL failure propagates unchanged.
                throw ex;
            }
        }
    }

}
