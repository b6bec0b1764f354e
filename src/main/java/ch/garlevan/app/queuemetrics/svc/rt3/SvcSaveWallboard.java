/*
 * Saves a real-time wallboard posted as JSON into the rt3_wallboards table and replies with its id
 * and its new optimistic-lock value. perform reads the "wallboard" parameter and calls
 * saveWallboard. For a new wallboard, saveWallboard first makes the title unique. It then writes
 * the row, including the whole wallboard serialized as JSON, under optimistic locking, resets the
 * context value "SAVEDQ_lastsaved" to 0, and reads back sys_optilock for the saved id.
 */
package ch.garlevan.app.queuemetrics.svc.rt3;

import ch.garlevan.app.queuemetrics.gwt.server.BaseJsonService;
import ch.garlevan.app.queuemetrics.svc.rt3.json.Rt3Wallboard;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.SqlHelper;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LRow;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer;

import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SvcSaveWallboard extends BaseJsonService {

    static final org.slf4j.Logger logger = LoggerFactory.getLogger(SvcSaveWallboard.class);

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Object perform() throws TechException {
        return saveWallboard(
                (Rt3Wallboard) getJsonObject("wallboard", Rt3Wallboard.class),
                oC, oU, conn
        );
    }

    public static Object saveWallboard(Rt3Wallboard b, LContext oC, LUser oU, Connection conn)
            throws TechException {
        int id = b.wallboardId;
        // A wallboardId of 0 or less marks a new wallboard, and only then is the title made
        // unique; existing wallboards keep the title as sent.
        b.wallboardName = b.wallboardId > 0 ? b.wallboardName : improveTitle(b.wallboardName, 1, conn);

        SqlHelper sh = new SqlHelper()
                .setTable("rt3_wallboards")
                .withSysFields(oU)
                .addKey("wallboard_id", b.wallboardId)
                .addField("title", b.wallboardName)
                .addField("description", b.comment)
                .addField("seckey", b.secKey)
                .addField("is_public", b.isPublic ? 1 : 0)
                .addField("as_json", GarlevanJsonSerializer.toJson(b));
        int savedId = 0;
        try {
            // commitWithOptilock is checked against b.optilock, and a conflict becomes a
            // TechException naming the id that was sent.
            savedId = sh.commitWithOptilock(conn, b.optilock);
        } catch (OptiLockException e) {
            throw new TechException("OptiLock violation: wallboard " + id);
        }
        oC.putI("SAVEDQ_lastsaved", 0);
        CommitResponse o = new CommitResponse();
        o.wallboardId = savedId;
        // The lock value is read back after the commit, so the reply carries the value the next
        // save of this wallboard must send.
        o.optilock = SQL.selectScalare(conn, "SELECT sys_optilock " +
                " FROM rt3_wallboards WHERE wallboard_id = " + savedId);
        return o;
    }

    // Appends or bumps a "(n)" suffix until the title is not used by another wallboard
    private static String improveTitle(String s, int level, Connection conn) {
        String actualTitle = s;
        String sql = "select title from rt3_wallboards";
        try {
            // Each stored title is compared with the candidate, and a match renames it and checks
            // again one level deeper. For example, if "Sales" is taken, the result is "Sales (1)";
            // if that is also taken, "(1)" becomes "(2)". On a database error the original title s
            // is returned.
            for (LRow titleRow : SQL.selectLtt(conn, sql).rows()) {
                if (actualTitle.equals(titleRow.getS("title"))) {
                    if (actualTitle.contains("(" + (level - 1) + ")")) {
                        actualTitle = improveTitle(actualTitle.replace("(" + (level - 1) + ")",
                                "(" + level + ")"), level + 1, conn);
                    } else {
                        actualTitle = improveTitle(actualTitle + " (" + level + ")", level + 1, conn);
                    }
                }
            }
        } catch (TechException e) {
            logger.error(U.stringifyException(e));
            return s;
        }
        return actualTitle;
    }

    /**
     * Reply for a successful save; status is always "OK" because failures are thrown instead.
     */
    public static class CommitResponse {
        public String status = "OK";
        public int wallboardId = 0;
        public String optilock = "";
    }

}
