/*
 * Wraps each execution of a method annotated with MonitorPerformance, writing "begin" and "end"
 * trace lines to a logger named "PERFORMANCE." plus the annotation's logger attribute or, if that
 * is empty, the declaring class name. The label in both lines is the method name, or the
 * annotation's value evaluated as an expression over the call's named arguments and target object.
 */
package be.fenridex.monitoring.aspects;

import be.fenridex.monitoring.annotation.MonitorPerformance;
import be.fenridex.monitoring.el.ELProcessor;
import be.fenridex.monitoring.util.MonitoringUtil;

import java.util.Map;

import org.apache.log4j.Logger;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.CodeSignature;

@Aspect
public class PerformanceMonitoringAspect {

	private static final Logger LOG = Logger.getLogger(PerformanceMonitoringAspect.class);

	private static final String PERFORMANCE_PREFIX = "PERFORMANCE.";

	@Pointcut("execution(@be.fenridex.monitoring.annotation.MonitorPerformance * *(..))")
	public void performanceMonitoredMethod() {
	}

	/**
	 * Around advice that logs the "begin" and "end" events at TRACE level,
	 * under the logger <tt>PERFORMANCE.${logger}</tt>.  Note that if the logger enabled/disabled
	 * condition is changed at runtime, the behavior of this advice <b>will</b> change.
	 */

	@Around("performanceMonitoredMethod() && @annotation(performanceAnnotation)")
	public Object logPerformance(ProceedingJoinPoint jp, MonitorPerformance performanceAnnotation) throws Throwable {

		String loggerName = null;
		// An empty logger attribute falls back to the class: a method in class a.B with no logger
		// attribute logs under PERFORMANCE.a.B.
		if (!"".equals(performanceAnnotation.logger())) {
			loggerName = new StringBuilder(PERFORMANCE_PREFIX).append(performanceAnnotation.logger()).toString();
		} else {
			loggerName = new StringBuilder(PERFORMANCE_PREFIX).append(jp.getSignature().getDeclaringType().getName()).toString();
		}

		if (LOG.isDebugEnabled()) {
			LOG.debug(new StringBuilder("Getting logger ").append(loggerName).toString());
		}
		final Logger perf = Logger.getLogger(loggerName);
		Object value = null;
		if (!"".equals(performanceAnnotation.value())) {
			// Parameter names from the static signature are paired by position with the runtime
			// arguments, so the expression can refer to arguments by name.
			String[] argNames = ((CodeSignature)jp.getStaticPart().getSignature()).getParameterNames();
			// Get the actual runtime parameters
			Object[] args = jp.getArgs();
			Map elParams = MonitoringUtil.createParameterNameValueMap(argNames, args);
			// Binding "this" to the target lets the expression read the called object; for a
			// static method the target is null.
			elParams.put("this", jp.getTarget());
			ELProcessor elProcessor = new ELProcessor(elParams);
			value = elProcessor.execute(performanceAnnotation.value());
		} else {
			value = jp.getSignature().getName();
		}
		
		// Trace level is checked separately here and after the call, so a level change during the
		// call can log one line without the other.
		if (perf.isTraceEnabled()) {
			perf.trace(new StringBuilder("begin - ").append(value).toString());
		}
		Object result = null;
		try {
			result = jp.proceed();
		} finally {
			if (perf.isTraceEnabled()) {
				perf.trace(new StringBuilder("end - ").append(value).toString());
			}
		}
		return result;
	}

}
