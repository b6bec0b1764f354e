/*
 * Keeps one process-wide LProperties read from the servlet context. It is loaded lazily on the
 * first load call and loaded again only after reset. load and reset are both synchronized on the
 * single instance, so a load that follows a reset always reads the properties again. Each caller
 * gets back what duplicate() returns on the held object.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache;

import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instance-level cache for configuration.properties
 */
public class PropsCache {
    final static Logger logger = LoggerFactory.getLogger(PropsCache.class);

    private static PropsCache INSTANCE = new PropsCache();
    protected PropsCache() {}
    public static PropsCache getInstance() {
        return INSTANCE;
    }
    private LProperties props = null;

    public synchronized void reset() {
        props = null;
        logger.warn("Cache cleaned for configuration.properties");
    }

    public synchronized LProperties load(ServletContext applicativo) throws TechException {
        long now;

        if (props == null) {
            now = System.currentTimeMillis();
            props = loadConfigurationProperties(applicativo);
            logger.warn("Loaded configuration.properties in " + (System.currentTimeMillis() - now) + " ms");
        }

        return props.duplicate();
    }

    /**
     * load calls this only while nothing is cached, so a subclass can override it to supply the
     * properties another way.
     */
    protected LProperties loadConfigurationProperties(ServletContext applicativo) throws TechException {
        LProperties props = new LProperties();
        props.load(applicativo);
        return props;
    }
}
