/*
 * Wraps another action listener so that action methods may return an Outcome object that drives
 * the response itself. processAction invokes the component's action binding. If the result is an
 * Outcome, processAction executes it; otherwise the event goes to the wrapped delegate. In every
 * case that does not throw, the lifecycle is then told to skip to render response.
 */
package be.fenridex.jsf;

import javax.faces.FacesException;
import javax.faces.component.ActionSource;
import javax.faces.context.FacesContext;
import javax.faces.el.EvaluationException;
import javax.faces.el.MethodBinding;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.ActionEvent;
import javax.faces.event.ActionListener;

public class JsfActionListener implements ActionListener {

	/**
	 * Receives every event whose action result is not an Outcome, including components without an
	 * action binding.
	 */
	private ActionListener delegate;

	public JsfActionListener(ActionListener delegate) {
	    this.delegate = delegate;
  }

	@Override
	public void processAction(ActionEvent actionEvent)
		throws AbortProcessingException {
		FacesContext facesContext = FacesContext.getCurrentInstance();
		ActionSource actionSource = (ActionSource) actionEvent.getComponent();
  
		MethodBinding methodBinding = actionSource.getAction();
		Object objOutcome = null;
		if (methodBinding != null) {
			try {
			  objOutcome = methodBinding.invoke(facesContext, null);
		  } catch (EvaluationException e) {
		  	// An AbortProcessingException thrown by the action arrives wrapped. Rethrowing it
		  	// unwrapped lets JSF abort the event instead of reporting it as an error.
		  	Throwable cause = e.getCause();
		  	if (cause != null && cause instanceof AbortProcessingException) {
		  		throw (AbortProcessingException) cause;
		  	}
		  	// Including the component's client id in the message points to the failing component.
		  	throw new FacesException("Error calling action method of component with id "
		  			+ actionEvent.getComponent().getClientId(facesContext), e);
		  } catch (RuntimeException e) {
		  	throw new FacesException("Error calling action method of component with id "
		  			+ actionEvent.getComponent().getClientId(facesContext), e);
		  }
		}
		
		if (objOutcome != null && objOutcome instanceof Outcome) {
			Outcome outcome = (Outcome)objOutcome;
			try {
				outcome.execute(facesContext);
			} catch (Exception ex){
				// TODO: Better Exceptionhandling
				throw new FacesException(ex);
			}
		} else {
			delegate.processAction(actionEvent);
		}
		// Signals that the lifecycle should move straight to the render response phase after this
		// one.
		facesContext.renderResponse();
	}
}
