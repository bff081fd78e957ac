package be.brarerix.trionet.util;

import org.apache.log4j.Logger;

/**
 * Define all different types of environments that
 * can be run on. <br/>
 *  
 */
public enum Environment {
    LOCALHOST("localhost"),
    DEVELOPMENT("development"),
    BUILD("build"),
    TEST("test"),
    ACCEPTANCE("acceptance"),
    ACCEPTANCE_2("acceptance_2"),
    FORMATION("formation"),
    PRODUCTION("production");

    private static final Logger LOG = Logger.getLogger(Environment.class);

    private static final String ENVIRONMENT_SYSTEM_PROPERTY_NAME = "environment";

    private static final Environment s_instance = initializeRunningEnvironment();

    private final String name;

    Environment(String name) {
        this.name = name;
    }

    /**
     * @return the {@link Environment} we are running on.
     */
    public static Environment getRunningEnvironment() {
        return s_instance;
    }

    private static Environment initializeRunningEnvironment() {
        // try to set environment from system property before falling back to LOCALHOST
        String name = System.getProperty(ENVIRONMENT_SYSTEM_PROPERTY_NAME);
        if (name == null) {
            LOG.warn("No environment property 'environment' specified, falling back to LOCALHOST!");
            return LOCALHOST;
        }
        Environment env = valueByName(name);
        if (env != null) {
            return env;
        }
        // Unknown environment name: fail with the list of valid names
        StringBuilder strBuilder = new StringBuilder("Invalid environment name specified for system property environment.name: ");
        strBuilder.append(name).append(". Should be one of ");
        for (Environment e : Environment.values()) {
            strBuilder.append(e.getName()).append(" ");
        }
        throw new RuntimeException(strBuilder.toString());
    }

    private static Environment valueByName(String name) {
        for (Environment env : Environment.values()) {
            if (env.getName().equalsIgnoreCase(name)) {
                return env;
            }
        }
        return null;
    }

    /**
     * @return the name of the environment
     */
    public String getName() {
        return this.name;
    }

}
