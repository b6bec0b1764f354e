/*
 * Holds a serializable, self-contained copy of a report, its pages and their data block views, and
 * converts between it and the ReportsStorage.ManyReports structure used for storage.
 * buildFromManyReports turns a loaded report into this tree and replaces stored page and block ids
 * with positional ones such as "P0" and "DBW0-1". toManyReports rebuilds flat report, page and
 * block lists from the tree, with fresh positional ids, ready to be committed. On export, blocks
 * are tied to pages by matching stored page ids; on import, they are tied by the shared "P" plus
 * position id. SaveReportSchema fills this class from JSON with Jackson.
 */
package ch.garlevan.app.queuemetrics.svc.reports.schema;

import ch.garlevan.app.queuemetrics.reports.ReportsStorage;
import ch.garlevan.app.queuemetrics.reports.dataStructures.DataBlockView;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Page;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Query;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Report;

import it.garlevan.tpf.common.exceptions.TechException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportSchema implements Serializable {

    public String reportId;
    public String visibilityKey;

    public String editingKey;

    public String title;

    public String subtitle;

    public Query query;

    public boolean isPublic;

    public List<PageSchema> pages;

    /**
     * Defaults reportId to "0" and pages to an empty list. That list is immutable, so a caller
     * must setPages with a mutable list before adding pages, as buildFromManyReports does.
     */
    public ReportSchema() {
        super();
        reportId = "0";
        pages = Collections.emptyList();
    }

    /**
     * Requires manyReports.reports to hold exactly one report; null, empty or more than one throws
     * TechException. The schema's reportId is not copied here and stays "0". Pages follow the
     * order of manyReports.pages, and each page gets every data block view whose page id equals
     * its own, in list order.
     */
    public static ReportSchema buildFromManyReports(ReportsStorage.ManyReports manyReports) throws TechException {

        if (manyReports.reports != null && manyReports.reports.size() == 1) {

            Report report = manyReports.reports.get(0);
            ReportSchema schema = new ReportSchema();
            schema.setVisibilityKey(report.getVisibilityKey());
            schema.setEditingKey(report.getEditingKey());

            schema.setTitle(report.getTitle());
            schema.setSubtitle(report.getSubtitle());
            schema.setQuery(report.getQuery());
            schema.setPublic(report.isPublic());
            schema.setPages(new ArrayList<PageSchema>());

            // Pages are numbered by position, giving ids P0, P1 and so on; the stored page id is
            // used only to match blocks below.
            int counterPage = 0;
            for (Page page : manyReports.pages) {

                PageSchema pageSchema = new PageSchema();
                pageSchema.setPageId("P" + counterPage);
                pageSchema.setReportId(page.getReportId());
                pageSchema.setTitle(page.getTitle());
                pageSchema.setShortTitle(page.getShortTitle());
                pageSchema.setVisibilityKey(page.getVisibilityKey());
                pageSchema.setParameters(page.getParameters());
                pageSchema.setIndex(page.getIndex());
                pageSchema.setSortOrder(page.getSortOrder());
                pageSchema.setDeleted(page.isDeleted());


                // The block counter restarts for each page, so the second block of the third page
                // gets the id "DBW2-1". The inner loop scans every block for every page.
                int counterBlock = 0;
                ArrayList<DataBlockViewSchema> blocks = new ArrayList<DataBlockViewSchema>();
                for (DataBlockView dbv : manyReports.dataBlockViews) {

                    // Blocks are matched on the stored page id, so a block whose page id matches
                    // no page in the list is not exported.
                    if (dbv.getPageId().equals(page.getPageId())) {
                        DataBlockViewSchema dbvs = new DataBlockViewSchema();

                        dbvs.setDataBlockViewId("DBW" + counterPage + "-" + counterBlock);
                        // The block points at the new positional page id, which keeps the link
                        // valid once the stored ids are dropped.
                        dbvs.setPageId("P" + counterPage);
                        dbvs.setTitle(dbv.getTitle());
                        dbvs.setSubtitle(dbv.getSubtitle());
                        dbvs.setShortCode(dbv.getShortCode());
                        dbvs.setDoName(dbv.getDoName());
                        dbvs.setDispatchName(dbv.getDispatchName());
                        dbvs.setParameters(dbv.getParameters());
                        dbvs.setQuery(dbv.getQuery());
                        dbvs.setVisibilityKey(dbv.getVisibilityKey());
                        dbvs.setSortBy(dbv.getSortBy());
                        dbvs.setPagePosition(dbv.getPagePosition());
                        dbvs.setRecordsPerPage(dbv.getRecordsPerPage());
                        dbvs.setSortOrder(dbv.getSortOrder());
                        dbvs.setAsc(dbv.isAsc());
                        dbvs.setReactGraphRecipe(dbv.getReactGraphRecipe());
                        dbvs.setGroupingRecipe(dbv.getGroupingRecipe());
                        dbvs.setColumns(dbv.getColumns());

                        blocks.add(dbvs);
                        counterBlock++;
                    }

                }
                pageSchema.setDataBlockViews(blocks);
                schema.getPages().add(pageSchema);
                counterPage++;
            }

            return schema;

        } else {
            throw new TechException("Error while exporting Report Schema");
        }

    }


    /**
     * Builds a one-report storage structure from this schema. The report id is fixed as "T01" and
     * set on every page; this schema's reportId and each page's index and sortOrder are not used.
     * Position sets them instead: the third page becomes P2, with index 2 and sortOrder 20.
     */
    public ReportsStorage.ManyReports toManyReports() {

        ReportsStorage.ManyReports reportStructure = new ReportsStorage.ManyReports();

        Report reportToCommit = new Report();
        // SaveReportSchema reads this Report object back after the commit to get the id it
        // returns.
        String reportId = "T01";
        reportToCommit.setReportId(reportId);
        reportToCommit.setQuery(this.getQuery());
        reportToCommit.setPublic(this.isPublic());
        reportToCommit.setVisibilityKey(this.getVisibilityKey());
        reportToCommit.setEditingKey(this.getEditingKey());

        reportToCommit.setTitle(this.getTitle());
        reportToCommit.setSubtitle(this.getSubtitle());

        reportStructure.reports.add(reportToCommit);

        //iterate within the pages and add them
        int counterPage = 0;
        for (PageSchema pageSchema : getPages()) {

            Page pageToCommit = new Page();
            pageToCommit.setPageId("P" + String.valueOf(counterPage));
            pageToCommit.setReportId(reportId);
            pageToCommit.setTitle(pageSchema.getTitle());
            pageToCommit.setShortTitle(pageSchema.getShortTitle());
            pageToCommit.setVisibilityKey(pageSchema.getVisibilityKey());
            pageToCommit.setParameters(pageSchema.getParameters());
            pageToCommit.setIndex(counterPage);
            pageToCommit.setSortOrder(counterPage * 10);
            pageToCommit.setDeleted(pageSchema.isDeleted());

            // Block ids are numbered per page, for example DBW0 and DBW1 on each page. Each block
            // is linked to its page by the "P" id set on the line below.
            int counterDBV = 0;
            for (DataBlockViewSchema dbv : pageSchema.dataBlockViews) {


                DataBlockView dbvsToCommit = new DataBlockView();

                dbvsToCommit.setPageId("P" + String.valueOf(counterPage));
                dbvsToCommit.setDataBlockViewId("DBW" + counterDBV);
                dbvsToCommit.setTitle(dbv.getTitle());
                dbvsToCommit.setSubtitle(dbv.getSubtitle());
                dbvsToCommit.setShortCode(dbv.getShortCode());
                dbvsToCommit.setDoName(dbv.getDoName());
                dbvsToCommit.setDispatchName(dbv.getDispatchName());
                dbvsToCommit.setParameters(dbv.getParameters());
                dbvsToCommit.setColumns(dbv.getColumns());
                dbvsToCommit.setReactGraphRecipe(dbv.getReactGraphRecipe());
                dbvsToCommit.setGroupingRecipe(dbv.getGroupingRecipe());
                dbvsToCommit.setPagePosition(dbv.getPagePosition());
                dbvsToCommit.setRecordsPerPage(dbv.getRecordsPerPage());
                dbvsToCommit.setQuery(dbv.getQuery());
                dbvsToCommit.setVisibilityKey(dbv.getVisibilityKey());
                // Every imported block is marked not deleted and sorted by position, so the fourth
                // block gets 30. The page's deleted flag, by contrast, is copied from the schema.
                dbvsToCommit.setDeleted(false);
                dbvsToCommit.setSortOrder(counterDBV * 10);
                dbvsToCommit.setSortBy(dbv.getSortBy());
                dbvsToCommit.setAsc(dbv.isAsc());

                reportStructure.dataBlockViews.add(dbvsToCommit);

                counterDBV++;
            }
            // A page is appended after its blocks, but only list order changes; the page ids keep
            // the pairing.
            reportStructure.pages.add(pageToCommit);
            counterPage++;
        }


        return reportStructure;

    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getVisibilityKey() {
        return visibilityKey;
    }

    public void setVisibilityKey(String visibilityKey) {
        this.visibilityKey = visibilityKey;
    }

    public String getEditingKey() {
        return editingKey;
    }

    public void setEditingKey(String editingKey) {
        this.editingKey = editingKey;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public Query getQuery() {
        return query;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean aPublic) {
        isPublic = aPublic;
    }

    public List<PageSchema> getPages() {
        return pages;
    }

    public void setPages(List<PageSchema> pages) {
        this.pages = pages;
    }

    @Override
    public String toString() {
        return "ReportSchema{" +
                "reportId='" + reportId + '\'' +
                ", visibilityKey='" + visibilityKey + '\'' +
                ", editingKey='" + editingKey + '\'' +
                ", title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", query=" + query +
                ", isPublic=" + isPublic +
                ", pages=" + pages +
                '}';
    }
}
