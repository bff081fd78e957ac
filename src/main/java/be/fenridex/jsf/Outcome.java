/*
 * Action result that performs its own response handling using FacesContext.
 */
package be.fenridex.jsf;

import javax.faces.context.FacesContext;

public interface Outcome {
		void execute(FacesContext facesContext) throws Exception;
}
