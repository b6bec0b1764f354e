/*
 * Builds the system-administration box for the home page by adding one verb link for each
 * permission key the user holds, then applies the caller's filter. Each check is independent, so a
 * user with none of the keys gets a box with no links. Filtering runs only after every link has
 * been added.
 */
package ch.garlevan.app.queuemetrics.homepage;

import it.garlevan.app.queuemetrics.asterisk.logs.AnalizzaLogCodeFactory;

public class SysAdminInfoBoxGenerator extends GenericInfoBoxGenerator {

    @Override
    public InfoBox createInfoBox(String filter) {

        InfoBox ib = new InfoBox(InfoBoxType.SYSADMIN,
                oDec.k("home_sysadmin_title"),
                oDec.k("home_sysadmin_subtitle"), 30, false);

        if (this.oU.hasKey("USR_SYSLOG")) {
            ib.addLink(new InfoBoxLink(oDec.k("home_sysadmin_audit"),
                    InfoBoxLinkType.QMVERB,
                    "qm_syslogInfoShow", ""));

        }

        // storage info only for MySQL-based log technologies
        int technology = AnalizzaLogCodeFactory.getLogTechnology(this.oC);
        // Both conditions must hold. A user with USR_MYSQL still gets no storage link when the log
        // technology is anything other than TECH_SQL or TECH_CLUSTER.
        if (this.oU.hasKey("USR_MYSQL")
                && (technology == AnalizzaLogCodeFactory.TECH_SQL
                || technology == AnalizzaLogCodeFactory.TECH_CLUSTER
        )) {
            ib.addLink(new InfoBoxLink(oDec.k("home_sysadmin_mysql_storage"),
                    InfoBoxLinkType.QMVERB,
                    "qm_mysqlStorageInfo", ""));

        }

        if (this.oU.hasKey("AGAW_ADM")) {
            ib.addLink(new InfoBoxLink(oDec.k("home_sysadmin_agaw"),
                    InfoBoxLinkType.QMVERB,
                    "qm_agaw_admin", ""));

        }

        if (this.oU.hasKey("BATCH_ADM")) {
            ib.addLink(new InfoBoxLink(oDec.k("home_sysadmin_import_export"),
                    InfoBoxLinkType.QMVERB,
                    "qm_3p_menu", ""));

        }

        // A single key unlocks two links: the parameter editor and its wizard.
        if (this.oU.hasKey("EDIT_CFG")) {
            ib.addLink(new InfoBoxLink(oDec.k("home_sysadmin_edit_parameters"),
                    InfoBoxLinkType.QMVERB,
                    "qm_props_editor", ""));
            ib.addLink(new InfoBoxLink(oDec.k("home_sysadmin_explore_parameters"),
                    InfoBoxLinkType.QMVERB,
                    "qm_props_editor_wizard", ""));
        }

        // Filtering comes last so it sees every link added above. The box is returned even when it
        // holds no links.
        ib.filterInfoBox(filter);
        return ib;
    }
}
