/*
 * Records usage of methods that carry the MonitorUsage annotation. Before each such method runs,
 * the advice builds an expression context from the call's arguments and target object. It
 * evaluates the annotation's items into a name-to-value map and passes that map to the formatter
 * class the annotation names. The resulting MonitorData takes application, group and gsNr from the
 * annotation wherever the formatter left them null. The data then goes to a MonitorDAO bean
 * fetched from the web application context of the current servlet request; calls outside a servlet
 * request only produce a warning.
 */
package be.fenridex.monitoring.aspects;

import be.fenridex.monitoring.MonitorData;
import be.fenridex.monitoring.MonitorItemFormatter;
import be.fenridex.monitoring.annotation.MonitorItem;
import be.fenridex.monitoring.annotation.MonitorUsage;
import be.fenridex.monitoring.dao.MonitorDAO;
import be.fenridex.monitoring.el.ELProcessor;
import be.fenridex.monitoring.util.MonitoringUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.CodeSignature;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.context.support.WebApplicationContextUtils;

@Aspect
public class UsageMonitoringAspect {

	private static final Logger LOG = Logger.getLogger(UsageMonitoringAspect.class);

	/**
	 * Matches the execution of any method in any type that is annotated with MonitorUsage; the
	 * advice below also binds the annotation instance.
	 */
	@Pointcut("execution(@be.fenridex.monitoring.annotation.MonitorUsage * *(..))")
	public void monitoringEnabledMethod() {
	}

	@Before("monitoringEnabledMethod() && @annotation(monitorUsage)")
	public void monitorUsage(JoinPoint joinPoint, MonitorUsage monitorUsage) throws Throwable {
		// Names come from the static signature and pair by index with the runtime values in args.
		String[] argNames = ((CodeSignature)joinPoint.getStaticPart().getSignature()).getParameterNames();
		// Get the actual runtime parameters
		Object[] args = joinPoint.getArgs();
		RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
		// Only a servlet request gives access to the ServletContext needed to find the DAO; any
		// other holder, including none at all (null), gets just a warning.
		if (requestAttributes instanceof ServletRequestAttributes) {
			if (LOG.isDebugEnabled()) {
				LOG.debug(new StringBuilder("Intercepting usage monitoring for call ").append(joinPoint.toLongString()).toString());
			}
			try {
				// Keys are merged in this order: parameter names first, then the target's member
				// values replacing any same-named keys, then "this" replacing both.
				Map elParams = MonitoringUtil.createParameterNameValueMap(argNames, args);

				elParams.putAll(MonitoringUtil.createMemberValueMap(joinPoint.getThis()));
				elParams.put("this", joinPoint.getThis());
				ELProcessor elProcessor = new ELProcessor(elParams);
				Class itemFormatter = monitorUsage.itemFormatter();
				MonitorItem[] monitoredItems = monitorUsage.items();
				if (LOG.isDebugEnabled()) {
					LOG.debug(new StringBuilder("About to format items with formatter ").append(itemFormatter.getName()).toString());
				}

				MonitorItemFormatter formatter = createFormatter(itemFormatter);

				Map params = new HashMap();
				// Items whose names evaluate to the same string overwrite each other, and the
				// later item in the annotation wins; a name that does not evaluate to a String
				// throws ClassCastException here.
				for (MonitorItem monitoredItem : monitoredItems) {
					String name = (String)elProcessor.execute(monitoredItem.name());
					Object value = elProcessor.execute(monitoredItem.value());
					params.put(name, value);
				}

				MonitorData formatData = formatter.formatItem(params);
				// Annotation attributes are only fallbacks: a value the formatter already set is
				// kept, and a blank attribute (after trim) is never evaluated.
				if ((formatData.getApplication() == null) && (!"".equals(monitorUsage.application().trim()))) {
					formatData.setApplication((String)elProcessor.execute(monitorUsage.application()));
				}
				if ((formatData.getGroup() == null) && (!"".equals(monitorUsage.group().trim()))) {
					formatData.setGroup((String)elProcessor.execute(monitorUsage.group()));
				}
				if ((formatData.getGsNr() == null) && (!"".equals(monitorUsage.gsNr().trim()))) {
					formatData.setGsNr((String)elProcessor.execute(monitorUsage.gsNr()));
				}
				if (LOG.isDebugEnabled()) {
					LOG.debug("Looking up monitorDAO through ServletRequestAttributes.");
				}
				ServletContext servletContext = ((ServletRequestAttributes)requestAttributes).getRequest().getServletContext();
				ApplicationContext appCtx = WebApplicationContextUtils.getWebApplicationContext(servletContext);
				// The bean is looked up by name on every call, from the root web application
				// context of the request's servlet context.
				MonitorDAO monitorDAO = (MonitorDAO)appCtx.getBean("usageMonitorDataAccessBean");
				monitorDAO.log(formatData);
			} catch (Throwable t) {
				LOG.warn("Failed to log usage!", t);
			}
		} else {
			LOG.warn("Not a ServletRequestAttributes holder!");
		}
	}

	/**
	 * Instantiates the formatter through its no-argument constructor; on any construction
	 * exception it logs the error and returns null.
	 */
	protected MonitorItemFormatter createFormatter(Class<? extends MonitorItemFormatter> formatterClass) {
		MonitorItemFormatter formatter = null;
		try {
			formatter = formatterClass.newInstance();
		} catch (Exception e) {
			LOG.error(new StringBuilder("Failed to create instance from ").append(formatterClass.getName()).toString(), e);
		}
		return formatter;
	}
}
