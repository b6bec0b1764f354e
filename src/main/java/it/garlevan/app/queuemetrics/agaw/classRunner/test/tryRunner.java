package it.garlevan.app.queuemetrics.agaw.classRunner.test;

import it.garlevan.app.queuemetrics.agaw.classRunner.ClassRunner;
import it.garlevan.tpf.common.containers.LContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class tryRunner {
    
    private static final Logger logger = LoggerFactory.getLogger(tryRunner.class);

    /**
     * Runs C1 and then C2 through ClassRunner against the JDBC URL and webapp path of -Dagaw.jdbc and
     * -Dagaw.qmInstance and a fixed user, then
     * prints the outcome.
     */
    public static void main(String[] args) {
        ClassRunner cr = new ClassRunner();
        // The database and the web-app folder are the runner's settings -Dagaw.jdbc / -Dagaw.qmInstance.
        cr.setJdbcUrl(System.getProperty("agaw.jdbc", ""));
        cr.setWebapp(System.getProperty("agaw.qmInstance", "."));
        cr.setUserName("demoadmin", "demo");
        cr.addClass("it.garlevan.app.queuemetrics.agaw.classRunner.test.C1");
        cr.addClass("it.garlevan.app.queuemetrics.agaw.classRunner.test.C2");
        
        
        // cx is taken before the run and read afterwards, so VAL_C1 shows only if the run writes
        // into this same object.
        LContext cx = cr.getObContext();
        
        try {
            cr.initContextPreFlight();
            cr.runTransaction();
            cr.shutdownContextPostFlight();
        } catch (Exception ex) {
            // Failures are only logged here. The okay/error report below runs either way.
            logger.error("", ex);
        }
        
        if (cr.everythingOkay()) {
            System.out.println("Everything okay - took " + cr.getRunLengthMs() + " ms");
        } else {
            System.out.println("--- Went bad - " + cr.getRunErrors());
        }
        
        System.out.println("C1: " + cx.getS("VAL_C1"));
    }
}
