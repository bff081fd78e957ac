/*
 * Renders the JSF view named by a Spring ModelAndView and makes the model's entries visible to
 * that page as EL variables while it renders. execute builds and installs a new view root, exposes
 * each model entry through a value binding, runs the render phase of the configured JSF lifecycle,
 * then nulls those bindings and marks the response complete. Bindings are only live between
 * createValueBindings and removeValueBindings, so the order of steps in execute matters.
 */
package be.fenridex.jsf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.faces.FactoryFinder;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleFactory;
import javax.faces.webapp.FacesServlet;

import org.apache.log4j.Logger;
import org.springframework.web.servlet.ModelAndView;

/**
 * Spring JSF implementation for rendering views.
 */
public class ModelAndViewOutcome implements Outcome {

    // ATTRIBUTES
    private final ModelAndView modelAndView;
    private static final Logger LOG = Logger.getLogger(ModelAndViewOutcome.class);

    // CONSTRUCTOR
	public ModelAndViewOutcome(ModelAndView modelAndView) {
        this.modelAndView = modelAndView;
    }

    /**
	 * Renders the view which is referenced in the {@link ModelAndView} object.
	 */
    public void execute(FacesContext facesContext) throws Exception {
        String view = modelAndView.getViewName();

        LOG.info("Easy URL: " + modelAndView.toString());

        // The new view root replaces the one the request started with, so the render below draws
        // the ModelAndView's view rather than the original one.
        UIViewRoot viewRoot = facesContext.getApplication().getViewHandler().createView(facesContext, view);
        facesContext.setViewRoot(viewRoot);
        facesContext.renderResponse();
        if (facesContext.getRenderResponse()) {
            // Bindings must exist before lifecycle.render so the page's expressions can resolve
            // the model values, and are cleared only after rendering has finished.
            List<ValueBinding> vbs = createValueBindings(facesContext, modelAndView.getModelMap());

            LifecycleFactory lifecycleFactory = (LifecycleFactory) FactoryFinder.getFactory(FactoryFinder.LIFECYCLE_FACTORY);
            // The lifecycle is looked up by the same init parameter FacesServlet reads, so this
            // render uses the same lifecycle the servlet would.
            Lifecycle lifecycle = lifecycleFactory.getLifecycle(getLifecycleId(facesContext));
            lifecycle.render(facesContext);

            removeValueBindings(facesContext, vbs);

            // Tells JSF that the response is already written, so the rest of the current lifecycle
            // does not process or render it again.
            facesContext.responseComplete();
        }
    }

    // METHODS
    /**
     * For each variable available in the {@link ModelAndView} object, a
     * {@link ValueBinding} is created. JSF-pages can reference those variables
     * afterwards.
     */
    protected List<ValueBinding> createValueBindings(FacesContext facesContext, Map<String, Object> modelMap) {
        List<ValueBinding> valueBindings = new ArrayList<ValueBinding>();
        for (Map.Entry<String, Object> entry : modelMap.entrySet()) {
            // Each key is used verbatim as an expression, e.g. key "user" gives "#{user}"; a
            // dotted key such as "order.total" would set a property on an existing "order" instead
            // of creating a variable.
            ValueBinding vb = facesContext.getApplication().createValueBinding("#{" + entry.getKey() + "}");
            vb.setValue(facesContext, entry.getValue());
            valueBindings.add(vb);
        }
        return valueBindings;
    }

    /**
     * Clears all {@link ValueBinding} which were created by the
     * {@link #createValueBindings(FacesContext, Map)} method.
     */
    protected void removeValueBindings(FacesContext facesContext, List<ValueBinding> valueBindings) {
        for (ValueBinding vb : valueBindings) {
            // Setting null on the same expression undoes each value set in createValueBindings.
            vb.setValue(facesContext, null);
        }
    }

    private static String getLifecycleId(FacesContext context) {
        String lifecycleId = context.getExternalContext().getInitParameter(FacesServlet.LIFECYCLE_ID_ATTR);
        // With no init parameter set, the platform's default lifecycle id is used.
        return lifecycleId != null ? lifecycleId : LifecycleFactory.DEFAULT_LIFECYCLE;
    }
}
