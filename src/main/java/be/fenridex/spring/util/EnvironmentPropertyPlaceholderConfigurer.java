/*
 * Configures Spring placeholder resolution from every .properties file found in a common folder
 * and in the folder named after the running environment, across all classpath roots. The
 * constructor finds and merges those files into one Properties object at once, so getProperties
 * works before the bean factory is processed. When Spring later calls processProperties, it folds
 * its properties into that same object and uses it for placeholder replacement.
 */
package be.fenridex.spring.util;

import be.brarerix.trionet.util.Environment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.core.Ordered;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternUtils;

/**
 * PropertyPlaceholderConfigurer which loads properties using classpath* resources,
 * from the "common" folder and from the folder of the running environment.
 *
 * The merged properties can be retrieved with {@link #getProperties()}.
 */
public class EnvironmentPropertyPlaceholderConfigurer extends PropertyPlaceholderConfigurer{
    private static final Logger LOG = Logger.getLogger(EnvironmentPropertyPlaceholderConfigurer.class);
    /**
     * Both patterns are built once, when the class loads, from the environment name at that
     * moment.
     */
    private static final String[] CONFIG_RESOURCES = {"classpath*:common/*.properties", "classpath*:" + Environment.getRunningEnvironment().getName() + "/*.properties"};
    private final Properties environmentProperties;

    public EnvironmentPropertyPlaceholderConfigurer() {
        List<Resource> resources = new ArrayList<Resource>();
        PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
        for (String locationPattern : CONFIG_RESOURCES) {
            // ResourcePatternUtils.isUrl accepts the classpath*: prefix, so both patterns are
            // resolved.
            if (ResourcePatternUtils.isUrl(locationPattern)) {
                try {
                    resources.addAll(Arrays.asList(resolver.getResources(locationPattern)));
                } catch (IOException e) {
                    // A pattern that fails to resolve is logged and skipped, and the other files
                    // still load.
                    LOG.error("Error resolving resource pattern: " + locationPattern, e);
                }
            }
        }

        // Highest precedence makes this configurer run before other ordered bean factory
        // post-processors.
        setOrder(Ordered.HIGHEST_PRECEDENCE);
        setLocations(resources.toArray(new Resource[0]));
        // With this mode, system properties win over file values when placeholders are resolved.
        setSystemPropertiesMode(PropertyPlaceholderConfigurer.SYSTEM_PROPERTIES_MODE_OVERRIDE);

        try {
            environmentProperties = mergeProperties();
            this.convertProperties(this.environmentProperties);
        } catch (IOException e) {
            // Unreadable files abort construction here, so no half-loaded configurer is created.
            throw new BeanInitializationException("Could not load properties", e);
        }
    }

    @Override
    protected void processProperties(ConfigurableListableBeanFactory beanFactory, Properties props) throws BeansException {
        // Keys present in props overwrite the stored values, and this changes the same object that
        // getProperties returns.
        environmentProperties.putAll(props);
        super.processProperties(beanFactory, environmentProperties);
    }

    public Properties getProperties() {
        return environmentProperties;
    }
}
