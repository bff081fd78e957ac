/*
 * Collects usage data after each execution of a method annotated with @Monitoring and passes it as
 * one record to a CsvFileWriter bean taken from the web application context. The advice builds an
 * expression context from the call's parameters, the target's members and the target itself.
 * createMonitoringData then fills a MonitoringData in order: the formatter's items, commissie and
 * korting, then each still-empty annotation attribute, then date and time. The single aspect
 * instance is made in the static initializer and returned by aspectOf.
 */
package be.fenridex.monitoring.aspects;

import be.fenridex.monitoring.MonitoringData;
import be.fenridex.monitoring.MonitoringItemFormatter;
import be.fenridex.monitoring.annotation.MonitorItem;
import be.fenridex.monitoring.annotation.Monitoring;
import be.fenridex.monitoring.dao.CsvFileWriter;
import be.fenridex.monitoring.el.ELProcessor;
import be.fenridex.monitoring.util.MonitoringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.CodeSignature;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Monitoring aspect, which collects the monitoring items of operations annotated
 * with <code>@Monitoring</code> and writes them to a CSV file.
 * <p />
 * Please note that the aspect is defined as per singleton style.
 */
@Aspect
public class MonitoringAspect {
	
	private static final Logger LOG = Logger.getLogger(MonitoringAspect.class);
	
	/**
	 * A separate category under PERFORMANCE lets the timing lines be levelled or routed apart from
	 * LOG in the log4j configuration.
	 */
	public static final Logger PERF = Logger.getLogger("PERFORMANCE." + MonitoringAspect.class.getName());
	
	
	
	/**
	 * Pointcut definition for any operations which has been
	 * annotated with the <code>@Monitoring</code>.
	 *
	 * This does not carry any join point context.
	 */
	@Pointcut("execution(@be.fenridex.monitoring.annotation.Monitoring * *(..))")
	public void monitoringEnabledMethod() {};
	
	
	/**
	 * Monitors all annotated operations by means of checking (and extracting) the items specified in the annotation
	 * and store it in a CSV file.
	 *
	 * @param joinPoint The joinpoint context
	 * @param monitoring The value of the incoming <code>@Monitoring</code>, which is injected by AspectJ.
	 * @throws Throwable Failures while logging the usage are only logged as warning.
	 */
	@SuppressWarnings("unchecked")
	@After("monitoringEnabledMethod() && " +
	"@annotation(monitoring)")
	public void monitoring(final JoinPoint joinPoint, final Monitoring monitoring) throws Throwable {
		
		// Parameter names and argument values share indexes, so the utility can pair them into
		// name/value entries for expressions.
		String[] argNames = ((CodeSignature) joinPoint.getStaticPart().getSignature()).getParameterNames();
		Object[] args = joinPoint.getArgs();
		
		// Null when no request is bound to the current thread; instanceof is then false and the
		// call is only warned about.
		final RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
		
		if (requestAttributes instanceof ServletRequestAttributes) { 
			
			LOG.debug("Intercepting usage monitoring for call " + joinPoint.toLongString());
			
			// Any failure below, such as a missing bean or a failing expression, is logged as a
			// warning, so the monitored method's own outcome is left untouched.
			try {
				
				Map elParams = MonitoringUtil.createParameterNameValueMap(argNames, args);
				// Added after the parameters, so a member of the target with the same name as a
				// parameter replaces it in the expression context.
				elParams.putAll(MonitoringUtil.createMemberValueMap(joinPoint.getThis()));
				elParams.put("this", joinPoint.getThis());
				
				final ELProcessor elProcessor = new ELProcessor(elParams);
				
				final ServletContext servletContext = ((ServletRequestAttributes)requestAttributes).getRequest().getServletContext();
				
				
				long start = System.nanoTime();
				
				ApplicationContext appCtx = WebApplicationContextUtils.getWebApplicationContext(servletContext);
				
				
				// The bean must exist under this name and be a CsvFileWriter; otherwise the
				// exception reaches the catch and nothing is written.
				CsvFileWriter writer = (CsvFileWriter)appCtx.getBean("usageMonitoringFileWriterBean");
				long end = System.nanoTime();
				// Integer division turns nanoseconds into whole milliseconds, e.g. 2,700,000 ns
				// gives 2 ms.
				long lookupTime = (end - start)/1000000;
				
				start = end;
				writer.writeData(createMonitoringData(monitoring, elProcessor));
				end = System.nanoTime();

				long writeTime = (end - start)/1000000;
				
				PERF.info("Monitoring performance : " + lookupTime + " ms, "+writeTime+" ms");
				
			} catch (final Throwable t) { 
				LOG.warn("Failed to log usage!", t);
			}
		} else {
			LOG.warn("Not a ServletRequestAttributes holder!");
		}
	}
	
	
	/**
	 * Evaluates every MonitorItem name and value into one map and lets the formatter turn that map
	 * into the items, commissie and korting fields; a null result becomes an empty string.
	 */
	public void fillItemSpecificValues(MonitoringData formatData, Monitoring monitoring, ELProcessor elProcessor) {
		if (monitoring.itemFormatter() != null) {
			final Class<? extends MonitoringItemFormatter> itemFormatter = monitoring.itemFormatter();
			final MonitoringItemFormatter formatter = createFormatter(itemFormatter);
			
			final Map<Object, Object> params = new HashMap<Object, Object>();
			// Items whose names evaluate to the same key overwrite each other, so only the last
			// one's value reaches the formatter.
			for (final MonitorItem monitoredItem : monitoring.items()) {
				String name = null;
				Object value = null;

				if (elProcessor != null) {
					name = (String) elProcessor.execute(monitoredItem.name());
					value = elProcessor.execute(monitoredItem.value());
				} else {
					name = monitoredItem.name();
					value = monitoredItem.value();
				}

				params.put(name, value);
			}

			// Each formatter method runs twice, once for the null check and once for the stored
			// value.
			formatData.setItems((formatter.formatItem(params) != null ? formatter.formatItem(params) : ""));
			formatData.setCommissie((formatter.formatCommission(params) != null ? formatter.formatCommission(params) : ""));
			formatData.setKorting((formatter.formatInfringement(params) != null ? formatter.formatInfringement(params) : ""));
		} else {
			formatData.setItems("");
			formatData.setCommissie("");
			formatData.setKorting("");
		}

	}


	/**
	 * Starts from a MonitoringData whose fields are all empty strings; a field takes its
	 * annotation value only while it is still empty and the attribute is not blank, so values set
	 * by the formatter win over the matching attributes.
	 */
	MonitoringData createMonitoringData(Monitoring monitoring, ELProcessor elProcessor) {
		
		final MonitoringData formatData = new MonitoringData();
		
		//gather all item specific data
		fillItemSpecificValues(formatData, monitoring, elProcessor);

		//immediate monitoring data found
		if (formatData.getProducentNr().equals("") && !"".equals(monitoring.producentNr().trim())) {
			// The result is cast to String, so an expression yielding another type throws
			// ClassCastException and the whole record is dropped by the caller's catch.
			formatData.setProducentNr((String) elProcessor.execute(monitoring.producentNr()));
		} 
		// Intern always ends up as "true" or "false": "true" only when the evaluated result's
		// toString is exactly "true", e.g. Boolean.TRUE, and "false" for any other result or a
		// blank attribute.
		if (formatData.getIntern().equals("") && !"".equals(monitoring.intern().trim())) {

			if (elProcessor.execute(monitoring.intern()).toString().equals("true")) {
				formatData.setIntern(elProcessor.execute(monitoring.intern()).toString());
			} else {
				formatData.setIntern("false");
			}
		} else {
			formatData.setIntern("false");
		}
		if (formatData.getUserId().equals("") && !"".equals(monitoring.userId().trim())) {
			formatData.setUserId((String) elProcessor.execute(monitoring.userId()));
		}
		if (formatData.getPolisNr().equals("") && !"".equals(monitoring.polisNr().trim())) {
			formatData.setPolisNr((String) elProcessor.execute(monitoring.polisNr()));
		}
		if (formatData.getApplication().equals("") && !"".equals(monitoring.application().trim())) {
			String applicationName = (String) elProcessor.execute(monitoring.application());
			// Case-insensitive, so "VConnect" and "VCONNECT" are both recorded as "V-Connect".
			if ("vconnect".equalsIgnoreCase(applicationName)) {
                applicationName = "V-Connect";
            }
			formatData.setApplication(applicationName);
		}
		if (formatData.getTransactionType().equals("") && !"".equals(monitoring.transactionType().trim())) {
			formatData.setTransactionType((String) elProcessor.execute(monitoring.transactionType()));
		}
		if (formatData.getProductCode().equals("") && !"".equals(monitoring.productCode().trim())) {
			formatData.setProductCode((String) elProcessor.execute(monitoring.productCode()));
		}
		if (formatData.getBeheersKantoor().equals("") && !"".equals(monitoring.beheersKantoor().trim())) {
			formatData.setBeheersKantoor((String) elProcessor.execute(monitoring.beheersKantoor()));
		}
		if (formatData.getStatus().equals("") && !"".equals(monitoring.status().trim())) {
			formatData.setStatus((String) elProcessor.execute(monitoring.status()));
		}
		// Only reached with an empty korting when the formatter returned null or an empty string.
		if (formatData.getKorting().equals("") && !"".equals(monitoring.korting().trim())) {
			formatData.setKorting((String) elProcessor.execute(monitoring.korting()));
		}

		if (formatData.getItem().equals("") && !"".equals(monitoring.item().trim())) {
			formatData.setItem((String) elProcessor.execute(monitoring.item()));
		}

		// Unlike the other fields, a failing commissie expression is swallowed here and leaves
		// commissie empty instead of dropping the record.
		try {
			if (formatData.getCommissie().equals("") && !"".equals(monitoring.commissie().trim())) {
				formatData.setCommissie((String) elProcessor.execute(monitoring.commissie()));
			}
		} catch (Exception e) {
			formatData.setCommissie("");
		}

		//current date and time
		String now = createCurrentDateRepresentation("dd/MM/yyyy HH:mm:ss");
		// With this pattern, characters 0 to 9 are the date, index 10 is the space and the rest is
		// the time, all cut from one formatted instant so date and time always match.
		formatData.setDatum(now.substring(0, 10));
		formatData.setTijdStip(now.substring(11));

		return formatData;
	}


	/*
	 * Formats the current date and time with the given pattern.
	 */
	String createCurrentDateRepresentation(String format) {
		
		final Date now = Calendar.getInstance().getTime();
		
		// SimpleDateFormat keeps mutable state, so a fresh instance per call avoids sharing one
		// between concurrent requests; it uses the JVM's default time zone.
		final SimpleDateFormat formatter = new SimpleDateFormat(format);
		
		return formatter.format(now);
	}
	
	
	
	
	
	/**
	 * Needs an accessible no-argument constructor; on any failure, including a null class, it logs
	 * an error and returns null.
	 */
	protected MonitoringItemFormatter createFormatter(final Class<? extends MonitoringItemFormatter> formatterClass) {
		MonitoringItemFormatter formatter = null;
		try {
			formatter = formatterClass.newInstance();
		} catch (final Exception e) {
			if (formatterClass != null) {
				LOG.error("Failed to create instance from " + formatterClass
						.getName(), e);
			} else {
				LOG.error("Failed to create MonitoringItemFormatter (defined class was null)", e);
			}
		}

		return formatter;
	}
	
	
	/**
	 * The nested single-instance of singleton aspect.
	 */
	public static MonitoringAspect ajc$perSingletonInstance = null;
	
	
	/**
	 * Failure raised while creating the singleton aspect, if any.
	 */
	private static Throwable initFailureCause;
	
	
	static {
		
		// A failure while creating the instance is stored in initFailureCause instead of failing
		// class initialisation, and aspectOf reports it as the cause.
		try {
			
			postClinit();
			
		} catch (final Throwable t) {
			
			initFailureCause = t;
		}
	}
	
	/**
	 * Returns the singleton aspect.
	 *
	 * @return The singleton aspect instance.
	 * @throws NoAspectBoundException If the aspect could not be created.
	 */
	public static MonitoringAspect aspectOf() {
		
		// Throws while no instance is held, carrying the failure recorded by the static
		// initializer, if any.
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("be.fenridex.monitoring.aspects.MonitoringAspect", initFailureCause);
		}
		
		return ajc$perSingletonInstance;
	}
	
	/**
	 * Checks if the aspect has been created.
	 *
	 * @return True if the aspect has been created, false otherwise.
	 */
	public static boolean hasAspect() {
		
		if (ajc$perSingletonInstance != null) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Instantiates the singleton aspect.
	 */
	private static void postClinit() {
		
		ajc$perSingletonInstance = new MonitoringAspect();
	}
}
