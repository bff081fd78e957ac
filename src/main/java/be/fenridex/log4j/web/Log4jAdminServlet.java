/*
 * Serves an HTML page for inspecting and changing the running log4j configuration, guarded by a
 * group check. init loads the page template and the list of Level constants once, and every
 * request reads both. service sends any request that has an "action" parameter to doPost. doPost
 * changes logger levels, logs a marker message, resets a file appender, or streams log files back.
 * Except for downloads, doPost puts a result message in a request attribute and calls doGet. doGet
 * then fills the template's placeholders with a logger table, an appender table and that message.
 */
package be.fenridex.log4j.web;

import be.brarerix.trionet.util.Environment;
import be.fenridex.security.authorization.principal.IntranetUserPrincipal;
import be.fenridex.security.authorization.principal.NTGroupPrincipal;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggingEvent;
import org.springframework.security.Authentication;
import org.springframework.security.context.SecurityContextHolder;

public class Log4jAdminServlet extends HttpServlet {
	/**
	 * To be used whenever an audit logentry needs to be submitted
	 */
	private static final Logger AUDIT_LOG = Logger.getLogger("AUDIT."+Log4jAdminServlet.class.getName());

	private static final long serialVersionUID = 1L;
	/**
	 * HTTP Parameter used to distinguish the action to perform
	 */
	private static final String ACTION_PARAMETER = "action";
	/**
	 * Property identifying a logger that needs to be updated (e.g. change it's
	 * effective level)
	 */
	private static final String LOGGERS_PARAMETER = "loggers";

	/**
	 * Property representing a test message to be logged by a certain logger
	 */
	private static final String LOG_MESSAGE_PARAMETER = "logMessage";
	/**
	 * Name of the logger to be used when logging a test message
	 */
	private static final String LOG_LOGGER_PARAMETER = "logger";

	/**
	 * Matched against Appender.getName by lookupAppender. The roll parameter holds "0" for the
	 * current file, a backup index, or "all".
	 */
	private static final String APPENDER_NAME_PARAMETER = "appender";
	private static final String APPENDER_ROLL_PARAMETER = "roll";
	private static final String ACTION_UPDATE = "Update";
	private static final String ACTION_LOG_MESSAGE = "Log Message";
	/**
	 * The "reset" and "download" values appear in the links that doGet builds in the appender
	 * table.
	 */
	private static final String ACTION_RESET_LOGFILE = "reset";
	private static final String ACTION_DOWNLOAD_LOGFILE = "download";

	/**
	 * HTML template in which the loggers, appenders and messages are filled in.
	 */
	private String htmlTemplate;
	/**
	 * Filled once by loadPossibleLogLevels. Each logger's select lists its options in this list's
	 * order, which is the order Class.getFields returns.
	 */
	private List<Level> logLevels;

	/**
	 * Request attribute that carries doPost's result to doGet. doGet inserts it as raw HTML, which
	 * is why doPost escapes the request values it echoes.
	 */
	private static final String MESSAGE_ATTRIBUTE = "MSG";

	/**
	 * Static reference on the {@link Level} class, method is written to
	 * generically find all public static finals
	 */
	private static final Class LOG_LEVEL_CLASS = Level.class;
	/**
	 * NT Group required to be able to access pages behind this servlet
	 */
	private static final String REQUIRED_NT_GROUP = "GS_A015H";

	/**
	 * If the template resource is missing, init throws ServletException, so the servlet never
	 * serves requests.
	 */
	@Override
	public void init() throws ServletException {
		super.init();
		// load the single HTML template
		loadHtmlTemplate();
		// collect the available levels from the Level class by reflection
		loadPossibleLogLevels();
	}

	/**
	 * Forwards any request containing an "action" parameter to doPost; all
	 * other requests are dispatched by the default implementation.
	 * 
	 * @see javax.servlet.http.HttpServlet#service(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// Download and reset links are plain GETs carrying "action", so they also reach doPost.
		// Requests without it are dispatched by HTTP method.
		try {
			if (request.getParameter(ACTION_PARAMETER) != null) {
				doPost(request, response);
			} else {
				super.service(request, response);
			}
		} catch (Throwable err) {
			// Every Throwable is logged through log4j's internal LogLog and rethrown wrapped. The
			// inner catch receives the ServletException thrown just above, so it logs and wraps
			// the error a second time.
			try {
				LogLog.error("LOG4J-ADMIN: ", err);
				throw new ServletException(err);
			} catch (Exception e) {
				LogLog.error("LOG4J-ADMIN: ", e);
				throw new ServletException(e);
			}
		}
	}

	@Override
	protected void doGet(final HttpServletRequest request,
			final HttpServletResponse response) throws ServletException,
			IOException {
		// An unauthorized caller gets status 403 with an empty body.
		if (!isAuthorized(request)) {
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		response.setContentType("text/html");

		// Collator uses the default locale. Both TreeSets treat names that collate as equal as one
		// entry, so an appender shared by several loggers is listed once.
		Collator myCollator = Collator.getInstance();
		Comparator<Logger> loggerCmp = new Comparator<Logger>() {
			@SuppressWarnings("synthetic-access")
			public int compare(Logger log1, Logger log2) {
				return myCollator.compare(log1.getName(), log2.getName());
			}
		};
		Comparator<Appender> appenderCmp = new Comparator<Appender>() {
			@SuppressWarnings("synthetic-access")
			public int compare(Appender appender1, Appender appender2) {
				return myCollator.compare(appender1.getName(), appender2
						.getName());
			}
		};

		// everything within this method is ordered alphabetically
		Set<Logger> loggerSet = new TreeSet<Logger>(loggerCmp);
		Set<Appender> appSet = new TreeSet<Appender>(appenderCmp);

		// LogManager.getCurrentLoggers does not include the root logger, which is why the loop
		// below adds it separately.
		Enumeration currentLoggers = LogManager.getCurrentLoggers();
		while (currentLoggers.hasMoreElements()) {
			loggerSet.add((Logger) currentLoggers.nextElement());
		}

		// the root logger is not part of the current loggers, so it is
		// shown first
		boolean first = true;

		StringBuilder strBuf = new StringBuilder();
		int rowIndex = 0;
		// The first pass takes the root logger without advancing the iterator. For loggers A and B
		// the rows are root, A, B. If there are no other loggers, hasNext is false at once and no
		// row is written, not even for root.
		for (Iterator<Logger> it = loggerSet.iterator(); it.hasNext();) {
			Logger logger = (first) ? Logger.getRootLogger() : it.next();
			if (first) {
				first = false;
			}
			// Row 0 (root) gets class "even", row 1 gets "odd", and so on.
			if (rowIndex % 2 == 0) {
				strBuf.append("<tr class=\"even\"><td>");
			} else {
				strBuf.append("<tr class=\"odd\"><td>");
			}
			strBuf.append(logger.getName());
			strBuf.append("</td><td>");
			// The effective level comes from the nearest ancestor with a level of its own. The
			// fallback reads the root's own level directly.
			Level chainedLevel = logger.getEffectiveLevel();
			if (chainedLevel == null) {
				chainedLevel = Logger.getRootLogger().getLevel();
			}
			String inheritedLevel = chainedLevel.toString();

			// "INHERITED" means the logger has no level of its own. It picks which option is shown
			// as selected.
			String actualLevel = ((logger.getLevel() == null) ? "INHERITED"
					: logger.getLevel().toString());

			strBuf.append("<select size=\"1\" name=\"");
			strBuf.append(LOGGERS_PARAMETER);
			strBuf.append("\" >");
			// add all levels to the select
			for (Level logLevel : logLevels) {
				String level = logLevel.toString();
				strBuf.append("<option ");
				if (level.equals(actualLevel)) {
					strBuf.append("selected=\"\" ");
					strBuf.append("value=\"\">");
				} else {
					// add logger + level so we don't have to reparse the
					// LOGGERS_PARAMETER in the doPost method
					strBuf.append("value=\"").append(logger.getName()).append(
							"#").append(level).append("\">");
				}
				strBuf.append(level);
				strBuf.append("</option>\n");
			}
			// The extra INHERITED option shows the effective level when selected, for example
			// "INHERITED (WARN)". Otherwise its value is "name#INHERITED", which doPost turns into
			// setLevel(null).
			strBuf.append("<option ");
			if ("INHERITED".equals(actualLevel)) {
				strBuf.append("selected=\"\" value=\"\">");
				strBuf.append("INHERITED (").append(inheritedLevel).append(")");
			} else {
				strBuf.append("value=\"").append(logger.getName()).append(
						"#INHERITED").append("\">INHERITED");
			}
			strBuf.append("</option>");
			strBuf.append("</select>");
			strBuf.append("</td><td>");
			// The logger's appenders are listed comma-separated in its row. Each is also gathered
			// into appSet for the appender table.
			Enumeration appenders = logger.getAllAppenders();
			while (appenders != null && appenders.hasMoreElements()) {
				Appender app = (Appender) appenders.nextElement();
				try {
					appSet.add(app);
				} catch (Exception e) {
					strBuf.append("error while adding appender ").append(app)
							.append(": ").append(e);
					LogLog.error("LOG4J-ADMIN: error while adding appender "
							+ app, e);
				}
				strBuf.append(app.getName());
				if (appenders.hasMoreElements())
					strBuf.append(",");
			}
			if (!logger.getAdditivity())
				strBuf.append(" (not additive)");
			strBuf.append("</td></tr>");
			rowIndex++;

		}
		// String.replace replaces every occurrence, so a placeholder may appear more than once in
		// the template.
		String template = htmlTemplate.replace("@currentDate@", new Date()
				.toString());
		template = template.replace("@loggers@", strBuf.toString());

		rowIndex = 0;
		strBuf = new StringBuilder("");
		for (Iterator<Appender> it = appSet.iterator(); it.hasNext();) {
			Appender app = it.next();
			if (rowIndex % 2 == 0) {
				strBuf.append("<tr class=\"even\"><td>");
			} else {
				strBuf.append("<tr class=\"odd\"><td>");
			}
			strBuf.append(app.getName()).append("</td><td>").append(
					app.getClass().getName()).append("</td><td>");

			// Only file appenders get download and reset links, and only in the environments
			// isValidEnvironment accepts. Every other appender gets two empty cells, so the column
			// count matches.
			if (app instanceof FileAppender && isValidEnvironment()) {
				strBuf.append("<a href=\"");
				strBuf.append(request.getRequestURI());
				strBuf.append("?").append(ACTION_PARAMETER).append("=").append(
						ACTION_DOWNLOAD_LOGFILE);
				strBuf.append("&").append(APPENDER_NAME_PARAMETER).append("=")
						.append(app.getName());
				strBuf.append("&").append(APPENDER_ROLL_PARAMETER).append("=")
						.append("0");
				strBuf.append("\">");
				strBuf.append("current");
				strBuf.append("</a>");
				if (app instanceof RollingFileAppender) {
					RollingFileAppender rfApp = (RollingFileAppender) app;
					// Backup links are written only for indexes whose file exists. With
					// maxBackupIndex 3 and only app.log.1 and app.log.3 on disk, the links are "1"
					// and "3", followed by "all".
					for (int i = 1; i <= rfApp.getMaxBackupIndex(); i++) {
						File appFile = new File(rfApp.getFile() + "." + i);
						if (!appFile.exists()) {
							continue;
						}
						strBuf.append(" ");
						strBuf.append("<a href=\"");
						strBuf.append(request.getRequestURI());
						strBuf.append("?").append(ACTION_PARAMETER).append("=")
								.append(ACTION_DOWNLOAD_LOGFILE);
						strBuf.append("&").append(APPENDER_NAME_PARAMETER)
								.append("=").append(app.getName());
						strBuf.append("&").append(APPENDER_ROLL_PARAMETER)
								.append("=").append(i);
						strBuf.append("\">");
						strBuf.append(i);
						strBuf.append("</a>");
					}
					strBuf.append(" ");
					strBuf.append("<a href=\"");
					strBuf.append(request.getRequestURI());
					strBuf.append("?").append(ACTION_PARAMETER).append("=")
							.append(ACTION_DOWNLOAD_LOGFILE);
					strBuf.append("&").append(APPENDER_NAME_PARAMETER).append(
							"=").append(app.getName());
					strBuf.append("&").append(APPENDER_ROLL_PARAMETER).append(
							"=").append("all");
					strBuf.append("\">");
					strBuf.append("all");
					strBuf.append("</a>");
					strBuf.append("</td>");
					strBuf.append("<td class=\"rightAlign\">");

					// A RollingFileAppender gets a "Roll logfile" link and a plain FileAppender
					// gets "Clear logfile". Both send action "reset", and doPost tells them apart
					// by type.
					strBuf.append("<a href=\"");
					strBuf.append(request.getRequestURI());
					strBuf.append("?").append(ACTION_PARAMETER).append("=")
							.append(ACTION_RESET_LOGFILE);
					strBuf.append("&").append(APPENDER_NAME_PARAMETER).append(
							"=").append(app.getName());
					strBuf.append("\">").append("Roll logfile");
					strBuf.append("</a>");
				} else {
					strBuf.append("</td>");
					strBuf.append("<td class=\"rightAlign\">");

					strBuf.append("<a href=\"");
					strBuf.append(request.getRequestURI());
					strBuf.append("?").append(ACTION_PARAMETER).append("=")
							.append(ACTION_RESET_LOGFILE);
					strBuf.append("&").append(APPENDER_NAME_PARAMETER).append(
							"=").append(app.getName());
					strBuf.append("\">").append("Clear logfile");
					strBuf.append("</a>");
				}
			} else {
				strBuf.append("</td><td>");
			}
			strBuf.append("</td>");
			strBuf.append("</tr>");
			rowIndex++;
		}
		template = template.replace("@appenders@", strBuf.toString());

		strBuf = new StringBuilder("");
		String msgFromRequest = (String) request
				.getAttribute(MESSAGE_ATTRIBUTE);
		// The message box is written only for a non-empty message, so a plain GET leaves @message@
		// empty.
		if (msgFromRequest != null && !msgFromRequest.equals("")) {
			strBuf.append("<div class=\"messageBox\">").append(msgFromRequest)
					.append("</div>");
		}
		template = template.replace("@message@", strBuf.toString());
		// The writer is closed here, so nothing more can be written to this response after doGet.
		PrintWriter out = response.getWriter();
		out.write(template);
		out.flush();
		out.close();
	}

	/**
	 * Performs the action given by the "action" parameter and shows the
	 * resulting message on the overview page, except for downloads.
	 */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// sanity check
		if (!isAuthorized(request)) {
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		String action = request.getParameter(ACTION_PARAMETER);
		// Any action value that none of the branches below handles keeps this default message. The
		// value is escaped because it comes from the request.
		String msg = "Action " + escapeHtml(action) + " is not supported!";

		if (ACTION_UPDATE.equals(action)) {
			StringBuilder strBuf = new StringBuilder(
					"Following loggers were changed:<br/>");
			// If the request has no "loggers" parameter, this is null and the loop throws. service
			// then turns that into a ServletException.
			String[] loggers = request.getParameterValues(LOGGERS_PARAMETER);
			// unchanged loggers submit an empty value, so only handle
			// non-empty ones
			for (int i = 0; i < loggers.length; i++) {
				if (loggers[i] != null && !loggers[i].equals("")) {
					// Splitting on "#" gives the logger name at index 0 and the level at index 1.
					// The name "root" is the root logger's name in log4j, so it maps to
					// getRootLogger.
					String[] loggerInfo = loggers[i].split("#");
					Logger logger = loggerInfo[0].equals("root") ? Logger.getRootLogger()
							: Logger.getLogger(loggerInfo[0]);
					String level = loggerInfo[1];
					// Clearing a level makes the logger inherit from its parent again. The root
					// has no parent, so it is refused and keeps its level.
					if ("INHERITED".equals(level)) {
						if(!loggerInfo[0].equals("root")) {
							logger.setLevel(null);
							strBuf.append("Logger ").append(escapeHtml(loggerInfo[0])).append(
							" level set to INHERITED<br/>");
						} else {
							strBuf.append("Can not set root level to level INHERITED<br/>");
						}
					} else {
						// Level.toLevel returns DEBUG for a string it does not recognise.
						logger.setLevel(Level.toLevel(level));
						strBuf.append("Logger ").append(escapeHtml(loggerInfo[0])).append(
								" level set to ").append(escapeHtml(level)).append("<br/>");
					}
					// Written at TRACE for every non-empty entry, including a refused root change.
					AUDIT_LOG.trace("Logger "+ loggerInfo[0]+ " level set to "+level);
				}
			}
			msg = strBuf.toString();
		} else if (ACTION_LOG_MESSAGE.equals(action)) {
			String message = request.getParameter(LOG_MESSAGE_PARAMETER);
			String loggerName = request.getParameter(LOG_LOGGER_PARAMETER);
			Logger logger = null;
			// Logger.getLogger creates the logger if it does not exist yet. An absent or empty
			// name uses the root.
			if (loggerName != null && !loggerName.equals("")) {
				logger = Logger.getLogger(loggerName);
			} else {
				logger = Logger.getRootLogger();
			}
			// These lines are written only if the chosen logger's effective level lets INFO
			// through.
			logger.info("****************** Log4j Administrator Message *************************");
			logger.info("* " + message);
			logger.info("************************************************************************");
			msg = "Message logged<br/>";
			AUDIT_LOG.trace("Message logged: "+ message);
		} else if (ACTION_RESET_LOGFILE.equals(action)) {
			String appName = request.getParameter(APPENDER_NAME_PARAMETER);
			Appender app = lookupAppender(appName);
			// This logger serves only as the source of the marker event appended below.
			Logger logger = Logger.getLogger(Log4jAdminServlet.class.getName());
			// RollingFileAppender is tested first because it is a subclass of FileAppender.
			// rollOver shifts the backups and starts a new file. The marker is passed straight to
			// append, not doAppend, so the appender's threshold and filters are not applied to it.
			if (app instanceof RollingFileAppender) {
				RollingFileAppender fapp = (RollingFileAppender) app;
				fapp.rollOver();
				fapp.append(new LoggingEvent(logger.getClass().getName(),
						logger, Level.WARN, " *** RESET LOGFILE (rollover) ***",
						null));
				msg = new StringBuilder("Reset (rollover) of ").append(
						fapp.getFile()).append(" succesfull").toString();
				AUDIT_LOG.trace("Reset (rollover) of "+fapp.getFile()+" succesfull");
			} else if (app instanceof FileAppender) {
				FileAppender fapp = (FileAppender) app;
				// With append=false the file is reopened truncated, with buffering off and buffer
				// size 0.
				fapp.setFile(fapp.getFile(), false, false, 0);
				fapp.append(new LoggingEvent(logger.getClass().getName(),
						logger, Level.WARN, " *** RESET LOGFILE *** ", null));
				msg = new StringBuilder("Reset of ").append(fapp.getFile())
						.append(" succesfull").toString();
				AUDIT_LOG.trace("Reset of "+fapp.getFile()+" succesfull");
			} else {
				// Also reached when no appender has the given name, since lookupAppender then
				// returns null.
				msg = "Can only reset FileAppenders";
			}
		} else if (ACTION_DOWNLOAD_LOGFILE.equals(action)) {
			if (!isValidEnvironment()) {
				// this basically means that download of logs is only supported
				// on local, dev, ti and acc, not on production
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
			String appName = request.getParameter(APPENDER_NAME_PARAMETER);
			String rollNbr = request.getParameter(APPENDER_ROLL_PARAMETER);
			Appender app = lookupAppender(appName);
			if (app instanceof FileAppender) {
				FileAppender fileApp = (FileAppender) app;
				// Files are written from the highest backup index down to 1 and then the current
				// file, so the oldest content comes first in one download. For maxBackupIndex 3
				// the order is .3, .2, .1, then the current file. transfer skips any that are
				// missing.
				if ("all".equals(rollNbr) && fileApp instanceof RollingFileAppender) {
					RollingFileAppender rfApp = (RollingFileAppender) fileApp;
					AUDIT_LOG.trace("Request download of *all* "+fileApp.getName()+" logs.");

					response.setHeader("Content-Disposition", "attachment; filename="+(fileApp.getName()+".log"));
					OutputStream out = response.getOutputStream();
					for(int i = rfApp.getMaxBackupIndex() ; i>=1 ;i--) {
						File appFile = new File(rfApp.getFile() + "." + i);
						transfer(out, appFile);
					}
					File appFile = new File(rfApp.getFile());
					transfer(out, appFile);
					return;
				}

				// "0" means the current file, and any other value is used as a suffix. "2" gives
				// app.log.2, downloaded under the appender name plus ".log.2". An unknown appender
				// or a non-file appender falls through with the "not supported" message.
				File appenderFile = new File(fileApp.getFile()+
						("0".equals(rollNbr)?"":"."+rollNbr));
				AUDIT_LOG.trace("Request download of "+fileApp.getName()+" log.");

				response.setHeader("Content-Disposition", "attachment; filename="+(fileApp.getName()+".log")+
						("0".equals(rollNbr)?"":"."+rollNbr));
				transfer(response.getOutputStream(), appenderFile);
				return;
			}
		}
		// doGet re-renders the page with this message and checks authorization again.
		request.setAttribute(MESSAGE_ATTRIBUTE, msg);
		doGet(request, response);
	}

	/**
	 * Escapes HTML special characters in request values echoed on the page.
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		// "&" is replaced first so the entities produced by the later replacements are not escaped
		// again.
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Copies the file in 10 KB chunks. A missing file writes nothing. The output stream is not
	 * closed here, so several files can be concatenated onto one response.
	 */
	protected void transfer(OutputStream out, File file) throws IOException {
		if(file.exists()) {
			BufferedInputStream in = null;
			try {
				in = new BufferedInputStream(new FileInputStream(file));
				byte[] buff = new byte[10240];
				int len = 0;
				while((len=in.read(buff))>0) {
					out.write(buff, 0, len);
				}
			} finally {
				if(in!=null) in.close();
			}
		}

	}

	/**
	 * Loads all loglevels using reflection. Collect them all in the "logLevels"
	 * field.
	 */
	@SuppressWarnings("unchecked")
	protected void loadPossibleLogLevels() {
		// getFields returns public fields, including inherited ones. The type check keeps only
		// fields declared as Level or a subclass, so int constants and fields of other types are
		// skipped.
		logLevels = new ArrayList<Level>();

		Field[] fields = LOG_LEVEL_CLASS.getFields();
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			// check for public static final
			int modifiers = field.getModifiers();
			if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers)
					&& Modifier.isFinal(modifiers)
					&& Level.class.isAssignableFrom(field.getType())) {
				try {
					Level level = (Level) field.get(null);
					logLevels.add(level);
				} catch (IllegalAccessException e) {
					// won't happen since the modifiers are public...
				}
			}
		}
	}
	
	/**
	 * Reads the Spring Security context, not the request. Access needs an authenticated
	 * IntranetUserPrincipal whose NT groups contain the required group. A missing authentication
	 * or any other principal type gives false.
	 */
	private boolean isAuthorized(HttpServletRequest request) {
		Authentication auth = SecurityContextHolder.getContext()
			.getAuthentication();
		if (auth != null && auth.getPrincipal() instanceof IntranetUserPrincipal) {
			IntranetUserPrincipal userPrincipal = (IntranetUserPrincipal) auth
					.getPrincipal();
			return userPrincipal.getNTGroups().contains(new NTGroupPrincipal(REQUIRED_NT_GROUP));
		}
		return false;
	}

	/**
	 * The template is read from the classpath with InputStreamReader's platform default charset. A
	 * read or close failure becomes a ServletException and stops init.
	 */
	protected void loadHtmlTemplate() throws ServletException {
		InputStream in = Log4jAdminServlet.class
				.getResourceAsStream("/be/fenridex/log4j/web/resource/template.html");
		if (in == null) {
			throw new ServletException("Could not load HTML template");
		}
		try {
			char[] buffer = new char[1024];
			int len = 0;
			Reader reader = new InputStreamReader(in);
			StringWriter writer = new StringWriter();
			while ((len = reader.read(buffer)) > 0) {
				writer.write(buffer, 0, len);
			}
			htmlTemplate = writer.toString();
		} catch (IOException e) {
			throw new ServletException(e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				throw new ServletException(e);
			}
		}
	}

	/**
	 * Uses the same root-first loop as doGet: root is checked only when at least one other logger
	 * exists. The first appender with a matching name is returned, otherwise null.
	 */
	protected Appender lookupAppender(String appenderName) {
		boolean first = true;
		Enumeration currentLoggers = LogManager.getCurrentLoggers();
		while (currentLoggers.hasMoreElements()) {
			Logger currentLogger = (first) ? Logger.getRootLogger()
					: (Logger) currentLoggers.nextElement();
			if (first) {
				first = false;
			}
			Enumeration appenders = currentLogger.getAllAppenders();
			while (appenders.hasMoreElements()) {
				Appender app = (Appender) appenders.nextElement();
				if (appenderName.equals(app.getName())) {
					return app;
				}
			}
		}
		return null;
	}

	/**
	 * Returns true only for the five listed environments. doGet uses it to hide download and reset
	 * links, and doPost uses it to refuse downloads with 403.
	 */
	private boolean isValidEnvironment() {

		Environment runningEnvironment = Environment.getRunningEnvironment();
		if (!Environment.LOCALHOST.equals(runningEnvironment)
				&& !Environment.DEVELOPMENT.equals(runningEnvironment)
				&& !Environment.TEST.equals(runningEnvironment)
				&& !Environment.ACCEPTANCE.equals(runningEnvironment)
				&& !Environment.ACCEPTANCE_2.equals(runningEnvironment)) {
			return false;
		}
		return true;
	}

}
