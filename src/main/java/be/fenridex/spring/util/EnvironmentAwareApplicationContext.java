package be.fenridex.spring.util;

import be.brarerix.trionet.util.Environment;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;

import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * Web application context which replaces the variable ${environment} in its
 * config locations with the name of the running {@link Environment}, so that
 * different environments can use different configurations.
 */
public class EnvironmentAwareApplicationContext extends XmlWebApplicationContext {
    @Override
    protected String resolvePath(String path) {
        return super.resolvePath(path.replace("${environment}", Environment.getRunningEnvironment().getName()));
    }

    protected void initBeanDefinitionReader(XmlBeanDefinitionReader beanDefinitionReader) {
        ServletContext ctx = getServletContext();
        Environment env = Environment.getRunningEnvironment();
        ctx.log("Starting up " + ctx.getServletContextName() + " in environment " + env.getName());

        String[] configLocations = getConfigLocations();
        List<String> configLocationsList = new ArrayList<String>();
        for (String configLocation : configLocations) {
            configLocationsList.add(configLocation.replace("${environment}", env.getName()));
        }

        setConfigLocations(configLocationsList.toArray(new String[0]));
    }
}
