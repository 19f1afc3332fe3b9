/*
 * Request bean for the validateGroup example. It holds the form's inputs and fills result only
 * when register runs.
 */
package example;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.ValidatorException;

/**
 * <b>Registration</b> backs the validateGroup example: its group validator checks that both e-mail inputs agree
 *
 */
@ManagedBean
@RequestScoped
public class Registration {

	/**
	 * Compares the first two grouped values in order; throwing ValidatorException marks validation
	 * failed, so its message shows under the group and register does not run.
	 */
	public void checkEmails(FacesContext ctx, UIComponent group, Object[] values) {
		if (!values[0].equals(values[1])) {
			throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR, "The e-mail addresses differ", null));
		}
	}

	/**
	 * Reached only after validation passed and the model was updated, so result stays null on any
	 * failure.
	 */
	public void register() {
		result = "Registered " + email;
	}

	private String email;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	private String confirm;

	public String getConfirm() {
		return confirm;
	}

	public void setConfirm(String confirm) {
		this.confirm = confirm;
	}

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private String result;

	public String getResult() {
		return result;
	}
}
