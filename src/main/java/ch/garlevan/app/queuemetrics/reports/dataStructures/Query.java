/*
 * Holds one report query (queue list, time range, filter code text, settings and a tag) and
 * converts it to and from text. buildQueryFromParameters reads newline-separated KEY=value rows
 * and fills every missing key with a default: today's range, or Settings.buildWithDefaults for
 * settings. buildParametersFromQuery writes those keys back in the same row format.
 * buildQueryFromRecipe instead reads &-separated URL pairs and turns most of them into filter
 * clauses, using private helpers that append to one shared StringBuilder. Those helpers must run
 * between the opening "( and" and the closing parentheses that buildQueryFromRecipe appends, or
 * the filter text is unbalanced.
 */
package ch.garlevan.app.queuemetrics.reports.dataStructures;

import ch.garlevan.app.queuemetrics.reports.filters.PF_InfoRecord;
import ch.garlevan.app.queuemetrics.reports.filters.parser.FilterParser;

import it.garlevan.tpf.Esc;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LProperties;

import java.io.Serializable;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every field is public and also has a getter and setter. Serializing a Query also serializes its
 * TimeRange and Settings values, so those must be serializable too.
 */
public class Query implements Serializable {

    final private static Logger logger = LoggerFactory.getLogger(Query.class);

    public String queryId;
    public TimeRange timeRange;
    /**
     * Order is kept as given. When QUEUES is absent, the parser stores a list holding one empty
     * string, not an empty list.
     */
    public List<String> queues;
    /**
     * When built from a recipe, this is prefix-form filter code such as "( and  (NAME value)
     * ...)". When parsed from parameters, it is whatever the FILTERS row held, or "".
     */
    public String filters;
    public Settings settings;
    public String tag;

    public String getQueryId() {
        return queryId;
    }
    public void setQueryId(String queryId) {
        this.queryId = queryId;
    }

    public TimeRange getTimeRange() {
        return timeRange;
    }
    public void setTimeRange(TimeRange timeRange) {
        this.timeRange = timeRange;
    }

    public List<String> getQueues() {
        return queues;
    }
    public void setQueues(List<String> queues) {
        this.queues = queues;
    }

    public String getFilters() {
        return filters;
    }
    public void setFilters(String filters) {
        this.filters = filters;
    }

    public Settings getSettings() {
        return settings;
    }
    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    public String getTag() {
        return tag;
    }
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Builds a "default" query to work with
     */
    public static Query buildDefaultQuery(LProperties p) {
        // An empty string yields no row with both a key and a value, so every field takes its
        // default: queue list [""], empty id, tag and filters, today's DATETIME range, and
        // Settings built from p.
        return buildQueryFromParameters("", p);
    }

    /**
     * Parses one or more lines with the following pattern into a Query
     *
     * @example
     * QUERYID=IYIYCO04711EM
     * QUEUES=REQA,BOOKING,INFO
     * FILTERS=(filters code goes here or empty)
     * DATEFROM=1641034800000
     * DATETO=1641038400000
     * #SETTINGS# (optional, override the defaults)
     * HOURLYSLOT=24
     * SLAINITIALINTERVAL=20
     * SLAINTERVAL=300
     * SLAMAXINITIALDELAY=1200
     * SLAMAXMONITOREDDELAY=1200
     * SHORTCALLSWAIT=300
     * SHORTCALLSTALK=300
     * SHORTCALLSATTEMPTS=4
     * DATASOURCE=(queue_log)
     * MULTISTINT=1
     * SUPERVISED=0
     * ACDIGITS=3
     * ACSTARTPOS=2
     *
     * @param parameters The parameters for this query
     * @return a query obj containing ALL of this information
     */
    public static Query buildQueryFromParameters(String parameters, LProperties p) {

        logger.info("Building Query from parameters: '" + parameters + "'");

        // Turns the two characters backslash and n into a real newline, so parameters passed
        // escaped on one line split into rows just like multiline input.
        parameters = parameters.replace("\\n", "\n");
        HashMap<String, String> parameterMap = new HashMap<String, String>();
        String[] rows = parameters.split("\\r?\\n");
        for (String row : rows) {
            // split drops trailing empty strings, so "FILTERS=" gives one part and the row is
            // skipped. A value containing '=' gives three or more parts and is skipped as well. A
            // repeated key keeps its last value.
            String[] parts = row.split("=");
            if (parts.length == 2) {
                parameterMap.put(parts[0], parts[1]);
            }
        }

        // Parse parameters
        Query newQuery = new Query();
        String rawQueues = parameterMap.get("QUEUES");
        if (rawQueues == null) {
            rawQueues = "";
        }
        // "REQA,BOOKING" becomes [REQA, BOOKING]. Copying into an ArrayList makes the list
        // growable, unlike the fixed-size view from Arrays.asList.
        newQuery.setQueues(new ArrayList<String>(Arrays.asList(rawQueues.split(","))));

        String filters = parameterMap.get("FILTERS");
        if (filters == null) {
            filters = "";
        }
        newQuery.setFilters(filters);

        String queryId = parameterMap.get("QUERYID");
        if (queryId == null) {
            queryId = "";
        }
        newQuery.setQueryId(queryId);

        String tag = parameterMap.get("TAG");
        if (tag == null) {
            tag = "";
        }
        newQuery.setTag(tag);

        // The default range runs from local midnight today to the next midnight, both in the JVM
        // default zone, and is passed on as epoch-millisecond strings.
        ZonedDateTime startOfTodayZoned = Instant.now().atZone(ZoneId.systemDefault()).toLocalDate().atStartOfDay(ZoneId.systemDefault());
        ZonedDateTime endOfTodayZoned = startOfTodayZoned.plusDays(1);
        String dateType = parameterMap.get("DATETYPE");
        if (dateType == null) {
            dateType = TimeRangeType.DATETIME.getTimeRangeType();
        }
        String dateFrom = parameterMap.get("DATEFROM");
        if (dateFrom == null) {
            dateFrom = Long.valueOf(startOfTodayZoned.toInstant().toEpochMilli()).toString();
        }
        String dateTo = parameterMap.get("DATETO");
        if (dateTo == null) {
            dateTo = Long.valueOf(endOfTodayZoned.toInstant().toEpochMilli()).toString();
        }
        // If DATETYPE names neither type, no time range is set and the field stays null.
        if (dateType.equals(TimeRangeType.DATETIME.getTimeRangeType())) {
            newQuery.setTimeRange(TimeRange.buildDateTime(dateFrom, dateTo));
        }
        else if (dateType.equals(TimeRangeType.FORMULA.getTimeRangeType())) {
            newQuery.setTimeRange(TimeRange.buildFormula(dateFrom, dateTo));
        }

        // Each row below overrides a default only when its key is present. Numeric values go
        // through U.cint.
        Settings s = Settings.buildWithDefaults(p);
        if (parameterMap.get("AUTOSAVE") != null) {
            // Autosave is on only when the value converts to 1; any other value turns it off.
            s.setAutoSaveEnabled(U.cint(parameterMap.get("AUTOSAVE")) == 1);
        }
        if (parameterMap.get("HOURLYSLOT") != null) {
            s.setHourlySlot(U.cint(parameterMap.get("HOURLYSLOT")));
        }
        if (parameterMap.get("SLAINITIALINTERVAL") != null) {
            s.setSlaInitialInterval(U.cint(parameterMap.get("SLAINITIALINTERVAL")));
        }
        if (parameterMap.get("SLAINTERVAL") != null) {
            s.setSlaInterval(U.cint(parameterMap.get("SLAINTERVAL")));
        }
        if (parameterMap.get("SLAMAXINITIALDELAY") != null) {
            s.setSlaMaxInitialDelay(U.cint(parameterMap.get("SLAMAXINITIALDELAY")));
        }
        if (parameterMap.get("SLAMAXMONITOREDDELAY") != null) {
            s.setSlaMaxMonitoredDelay(U.cint(parameterMap.get("SLAMAXMONITOREDDELAY")));
        }
        if (parameterMap.get("SHORTCALLSWAIT") != null) {
            s.setShortcallWaitLimit(U.cint(parameterMap.get("SHORTCALLSWAIT")));
        }
        if (parameterMap.get("SHORTCALLSTALK") != null) {
            s.setShortcallTalkLimit(U.cint(parameterMap.get("SHORTCALLSTALK")));
        }
        if (parameterMap.get("SHORTCALLSATTEMPTS") != null) {
            s.setShortcallAttemptWaitLimit(U.cint(parameterMap.get("SHORTCALLSATTEMPTS")));
        }
        if (parameterMap.get("DATASOURCE") != null) {
            s.setDataSource(parameterMap.get("DATASOURCE"));
        }
        if (parameterMap.get("SUPERVISED") != null) {
            s.setSupervised(U.cint(parameterMap.get("SUPERVISED")));
        }
        if (parameterMap.get("MULTISTINT") != null) {
            s.setMultiStint(U.cint(parameterMap.get("MULTISTINT")));
        }
        if (parameterMap.get("ACDIGITS") != null) {
            s.setAreaCodeDigitNumber(U.cint(parameterMap.get("ACDIGITS")));
        }
        if (parameterMap.get("ACSTARTPOS") != null) {
            s.setAreaCodeStartingPosition(U.cint(parameterMap.get("ACSTARTPOS")));
        }

        newQuery.setSettings(s);
        return newQuery;
    }

    /**
     * Generates a query parameter string from a Query object
     * @param q The Query to extract data from
     * @return A String representing this Query and its settings as request parameters
     */
    public static String buildParametersFromQuery(Query q) {
        // A null query gives an empty string.
        if (q == null) { return "";
        } else {
            // Writes every key, TAG and DATETYPE included, one row each ending in a newline, in
            // the format buildQueryFromParameters reads. An empty value becomes a row like
            // "FILTERS=", which the parser skips, so it comes back as that parser's default. The
            // time range and settings must be set.
            return Str.str(
                    "QUERYID=", Str.s(q.getQueryId()), "\n",
                    "TAG=", Str.s(q.getTag()), "\n",
                    "QUEUES=", Str.join(q.getQueues(), ","), "\n",
                    "FILTERS=", Str.s(q.getFilters()), "\n",
                    "DATEFROM=", q.getTimeRange().getFrom(), "\n",
                    "DATETO=", q.getTimeRange().getTo(), "\n",
                    "DATETYPE=", q.getTimeRange().getType(), "\n",
                    "HOURLYSLOT=", q.getSettings().getHourlySlot(), "\n",
                    "AUTOSAVE=", (q.getSettings().isAutoSaveEnabled()?1:0), "\n",
                    "SLAINITIALINTERVAL=", q.getSettings().getSlaInitialInterval(), "\n",
                    "SLAINTERVAL=", q.getSettings().getSlaInterval(), "\n",
                    "SLAMAXINITIALDELAY=", q.getSettings().getSlaMaxInitialDelay(), "\n",
                    "SLAMAXMONITOREDDELAY=", q.getSettings().getSlaMaxMonitoredDelay(), "\n",
                    "SHORTCALLSWAIT=", q.getSettings().getShortcallWaitLimit(), "\n",
                    "SHORTCALLSTALK=", q.getSettings().getShortcallTalkLimit(), "\n",
                    "SHORTCALLSATTEMPTS=", q.getSettings().getShortcallAttemptWaitLimit(), "\n",
                    "DATASOURCE=", q.getSettings().getDataSource(), "\n",
                    "MULTISTINT=", q.getSettings().getMultiStint(), "\n",
                    "SUPERVISED=", q.getSettings().getSupervised(), "\n",
                    "ACDIGITS=", q.getSettings().getAreaCodeDigitNumber(), "\n",
                    "ACSTARTPOS=", q.getSettings().getAreaCodeStartingPosition(), "\n"
            );
        }
    }

    /**
     * CONTAINER CLASS for a QueryObject AND ReportId
     */
    public static class QueryFromRecipe {
        public Query query;
        /**
         * Taken from the recipe's "report" pair.
         */
        public int reportId;

        @Override
        public String toString() {
            return "QueryFromRecipe{" +
                    "query=" + query +
                    ", reportId=" + reportId +
                    '}';
        }
    }

    /**
     * Builds a full Query object from a set of recipe parameters.
     *
     * @param params The parameters in URL format
     * @param p The System Properties to use for defaults
     * @return A filled-in QueryFromRecipe object
     */
    public static QueryFromRecipe buildQueryFromRecipe(String params, LProperties p) {
        // Each item is expected as key=value with a URL-encoded value, for example
        // "report=5&agent=A%2F1".
        List<String> commands = U.split(params, "&");
        Query q = new Query();
        // The value -1 means no report pair has been seen yet. It is checked only after the loop,
        // so "report=-1" is rejected too.
        int reportId = -1;

        // Start with the settings
        Settings s = Settings.buildWithDefaults(p);

        // Build the filters
        StringBuilder sFilters = new StringBuilder();
        // Every clause the loop appends sits inside this "and" group. The closing parenthesis is
        // added after the loop.
        sFilters.append("( ").append("and").append(" ");

        // non-contiguous periods have to be handles separately because they are two dates
        String r1_from = "";
        String r1_to = "";
        String r2_from = "";
        String r2_to = "";

        // Date values are only collected here, because pairs may arrive in any order. After the
        // loop, a non-empty dtP takes precedence over dtS and dtE.
        String dtS = "";
        String dtE = "";
        String dtP = "";

        for (String cmd : commands) {
            // A pair with no value, such as "agent=", gives an empty value. A raw "=" inside a
            // value cuts the value short; it must arrive as %3D.
            String[] args = cmd.split("=", -1);
            String key = args[0];
            // Decoding happens after the split, so an encoded %3D can appear inside a value
            // without cutting it.
            String value = Esc.urldecode(args[1]);

            switch (key) {
                // Sets exactly one queue, with no splitting on commas. A later q or queues pair
                // replaces the earlier one.
                case "q":
                case "queues":
                    List<String> queues = new ArrayList<>();
                    queues.add(value);
                    q.setQueues(queues);
                    break;
                case "dtS":
                    dtS = value;
                    break;
                case "dtE":
                    dtE = value;
                    break;
                case "dtP":
                    dtP = value;
                    break;
                case "qlog":
                    // Sets the data source setting, the same field the DATASOURCE row sets in the
                    // parameter format.
                    s.setDataSource(value);
                    break;

                // ---- these parameters are handled the same way, as filters
                case "agent":
                    addFilter(sFilters, "CODA_F_agenteFiltro", value);
                    break;
                case "idLocation":
                    addFilter(sFilters, "CODA_F_idLocation", value);
                    break;
                case "supervision":
                    // Goes into the settings, not into the filter text, even though it is grouped
                    // with the filter keys.
                    s.setSupervised(U.cint(value));
                    break;
                case "idAgentGroup":
                    addFilter(sFilters, "CODA_F_idAgentGroup", value);
                    break;
                case "outcome":
                    addFilter(sFilters, "CODA_F_outcome", value);
                    break;
                case "calltags":
                    addFilter(sFilters, "CODA_F_calltags", value);
                    break;
                case "features":
                    addFilter(sFilters, "CODA_F_features", value);
                    break;
                case "atomicQueueFilter":
                    addFilter(sFilters, "CODA_F_atomicQueueFilter", value);
                    break;
                case "server":
                    addFilter(sFilters, "CODA_F_server", value);
                    break;
                case "disconnection":
                    addFilter(sFilters, "CODA_F_disconnection", value);
                    break;
                case "asteriskid":
                    addFilter(sFilters, "CODA_F_asteriskid", value);
                    break;
                case "caller":
                    addFilter(sFilters, "CODA_F_caller", value);
                    break;
                case "dnis":
                    addFilter(sFilters, "CODA_F_dnis", value);
                    break;
                case "ivr":
                    addFilter(sFilters, "CODA_F_ivr", value);
                    break;
                case "wait_min":
                    addFilter(sFilters, "CODA_F_wait_min", value);
                    break;
                case "calldur_min":
                    addFilter(sFilters, "CODA_F_calldur_min", value);
                    break;
                case "enterpos_min":
                    addFilter(sFilters, "CODA_F_enterpos_min", value);
                    break;
                case "attempts_min":
                    addFilter(sFilters, "CODA_F_attempts_min", value);
                    break;
                case "wait_max":
                    addFilter(sFilters, "CODA_F_wait_max", value);
                    break;
                case "calldur_max":
                    addFilter(sFilters, "CODA_F_calldur_max", value);
                    break;
                case "enterpos_max":
                    addFilter(sFilters, "CODA_F_enterpos_max", value);
                    break;
                case "attempts_max":
                    addFilter(sFilters, "CODA_F_attempts_max", value);
                    break;

                // noncont_days is a plain filter. The range bounds below are only stored and are
                // written as groups after the loop.
                case "noncont_days":
                    addFilter(sFilters, "CODA_F_noncont_days", value);
                    break;
                case "noncont_r1_from":
                    r1_from = value;
                    break;
                case "noncont_r1_to":
                    r1_to = value;
                    break;
                case "noncont_r2_from":
                    r2_from = value;
                    break;
                case "noncont_r2_to":
                    r2_to = value;
                    break;
                case "callskills":
                    addSkillFilter(sFilters, value);
                    break;

                case "report":
                    reportId = U.cint(value);
                    break;
                case "short_att":
                    // The short_* keys override the same settings that the SHORTCALLS* rows set in
                    // the parameter format.
                    s.setShortcallAttemptWaitLimit(U.cint(value));
                    break;
                case "short_talk":
                    s.setShortcallTalkLimit(U.cint(value));
                    break;
                case "short_wait":
                    s.setShortcallWaitLimit(U.cint(value));
                    break;
                default:
                    // Any unrecognised key aborts the whole build.
                    throw new IllegalArgumentException("Unknown recipe option: '" + cmd + "' = '" + value + "'");
            }
        }

        // Process the conditions
        q.setTimeRange(
        !dtP.isEmpty()?TimeRange.fromPeriodTimeRange(dtP):TimeRange.fromQmStartEndDates(dtS, dtE));

        // The non-contiguous ranges are or-ed inside the outer "and" group. With no ranges, an
        // empty "(or )" group is still written. For example, "report=5&agent=A" gives "( and
        // (CODA_F_agenteFiltro E)  (or  ) ) ", where E is the encoded value.
        sFilters.append(" (").append("or").append(" ");
        addNonContig(sFilters, r1_from, r1_to);
        addNonContig(sFilters, r2_from, r2_to);
        sFilters.append(" ) ");
        sFilters.append(") ");

        q.setFilters(sFilters.toString());
        q.setSettings(s);

        // Time range, filters and settings are already built at this point, but nothing is
        // returned without a report id.
        if (reportId == -1) {
            throw new IllegalArgumentException("Recipe does not specify a reportId: " + commands);
        }

        QueryFromRecipe qfr = new QueryFromRecipe();
        qfr.query = q;
        qfr.reportId = reportId;

        return qfr;
    }

    /**
     * Adds a skill filter. This is an AND group holding one condition per skill.
     * Logically it is:
     *   AND [ CODA_F_callskills skill liv ][...]
     *
     * @param b StringBuilder
     * @param skills A skill string
     */
    private static void addSkillFilter(StringBuilder b, String skills) {
        // Each skill name is encoded as a token; its level value is appended unchanged. An empty
        // map still writes an empty " (and) " group.
        Map<String, String> skillMap = PF_InfoRecord.parseSkills(skills);
        b.append(" (").append("and");
        for (Map.Entry<String, String> e : skillMap.entrySet()) {
            b.append(" (").append("CODA_F_callskills")
                    .append(" ").append(FilterParser.encodeStringToken(e.getKey()))
                    .append(" ").append(e.getValue())
                    .append(") ");
        }
        b.append(") ");
    }

    /**
     * Adds a filter to the filter code
     *
     * @param b StringBuilder
     * @param filterName The filter name to add, like CODA_F_wait_min
     * @param filterValue The filter value to add, whatever it is
     */
    private static void addFilter(StringBuilder b, String filterName, String filterValue) {
        // Only the value is encoded. The name is appended as is, so it must already be a valid
        // filter name.
        String encodedFilterValue = FilterParser.encodeStringToken(filterValue);
        b.append(" (").append(filterName).append(" ").append(encodedFilterValue).append(") ");
    }

    /**
     * Handling a non-contiguous period
     * @param b StringBuilder
     * @param r_from From date
     * @param r_to To date
     */
    private static void addNonContig(StringBuilder b, String r_from, String r_to) {
        // When both bounds are empty nothing is appended, so an absent range adds no group inside
        // the "or".
        if (r_from.isEmpty() && r_to.isEmpty()) {
            return; // nonsense
        }
        // A range with only one bound still gets its own "and" group. Both the first and second
        // range are written with the CODA_F_noncont_r1_* names.
        b.append(" (").append("and").append(" ");
        if (!r_from.isEmpty()) {
            addFilter(b, "CODA_F_noncont_r1_from", r_from);
        }
        if (!r_to.isEmpty()) {
            addFilter(b, "CODA_F_noncont_r1_to", r_to);
        }
        b.append(" ) ");
    }

    /**
     * Parses a stored parameter string back into its parameters
     * @param parameterString The encoded parameter string
     * @return A hashMap containing all the actual parameters
     */
    public static HashMap<String, String> getParameterMapFromParameterString(String parameterString) {
        // Uses the same row rules as buildQueryFromParameters: rows without a value or with an
        // extra '=' are dropped, and the last duplicate wins. Escaped "\n" sequences are not
        // turned into newlines here, so a one-line escaped string is not split into rows.
        HashMap<String, String> parameterMap = new HashMap<String, String>();
        String[] rows = parameterString.split("\\r?\\n");
        for (String row : rows) {
            String[] parts = row.split("=");
            if (parts.length == 2) {
                parameterMap.put(parts[0], parts[1]);
            }
        }

        return parameterMap;
    }

    @Override
    public String toString() {
        return "Query{" +
                "queryId='" + queryId + '\'' +
                ", timeRange=" + timeRange +
                ", queues=" + queues +
                ", filters='" + filters + '\'' +
                ", settings=" + settings +
                ", tag='" + tag + '\'' +
                '}';
    }
}
