/*
 * Caches article lists in memory, grouped by parent file key, with SQLite as the backing store.
 * The first getArticleList call triggers a full load that sorts every stored row and splits the
 * rows into per-key groups; later lookups come from the map. refresh replaces a single group,
 * while saveDataSqlite writes rows back without touching the map.
 */
package com.obsalio.ring.datamgr;

import android.content.Context;

import cn.dramerix.base.DataManager;
import cn.dramerix.tools.Log;
import cn.dramerix.tools.StringUtil;

import com.obsalio.ring.sqlite.model.ArticleList;
import com.obsalio.ring.sqlite.model.ComparatorArticleList;
import com.obsalio.ring.sqlite.service.ArticleListService;
import com.obsalio.ring.sqlite.service.ArticleService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleDataMgr extends DataManager {

    private static ArticleDataMgr mInstance = new ArticleDataMgr();

    public static ArticleDataMgr getInstance() {
        if (null == mInstance) {
            mInstance = new ArticleDataMgr();
        }
        return mInstance;
    }

    /**
     * Maps each parent file key to its article list. getArticleList hands out these same objects,
     * so when refresh clears one it is emptied for every holder.
     */
    private Map<String, List<ArticleList>> articles = new HashMap();
    private boolean loadSuccess = false;

    public synchronized void loadDataSqlite(Context context) {
        ArticleListService service = ArticleListService.newInstance(context);
        List<ArticleList> tempList = service.findAll();

        articles.clear();

        if (tempList != null && tempList.size() > 0) {

            ComparatorArticleList comparator = new ComparatorArticleList();
            // The grouping below merges only consecutive rows, so it relies on this sort placing
            // rows with the same parent file next to each other; a key that reappears later would
            // replace its earlier group.
            Collections.sort(tempList, comparator);

            List<ArticleList> grpList = new ArrayList<ArticleList>();

            String fileKey = null;

            for (int i = 0; i < tempList.size(); i++) {
                ArticleList item = tempList.get(i);
                String parentKey = item.getParentFile();

                // Example: parents A, A, B set fileKey to A at i=0; at i=2 B differs, so A→[a1,a2]
                // is stored and a new group starts, and because i=2 is also the last row, B→[b1]
                // is stored.
                if (i == 0) {
                    fileKey = parentKey;
                }

                if (parentKey.equals(fileKey)) {

                } else {
                    // store the finished group and start a new one
                    articles.put(fileKey, grpList);
                    grpList = new ArrayList<ArticleList>();
                    fileKey = parentKey;
                }

                grpList.add(item);

                // The last group never meets a differing key, so it is stored here once the final
                // row has been added.
                if ((i + 1) == tempList.size()) {
                    articles.put(fileKey, grpList);
                    grpList = new ArrayList<ArticleList>();
                }

            }
        }

        // Set after the first full load even when the table is empty, so an empty database is not
        // queried again on each lookup.
        loadSuccess = true;

    }

    /**
     * Reloads one key's group. An empty result leaves the cached group untouched, and loadSuccess
     * is not changed.
     */
    public void loadDataSqlite(Context context, String fileKey) {

        ArticleListService service = ArticleListService.newInstance(context);
        List<ArticleList> tempList = service.findByParentKey(fileKey);

        if (tempList != null && tempList.size() > 0) {
            refresh(context, fileKey, tempList);
        }

    }

    public void saveDataSqlite(Context context, String fileKey, List<ArticleList> tempList) {
        if (tempList == null || tempList.size() <= 0) {
            return;
        }

        ArticleListService service = ArticleListService.newInstance(context);

        for (ArticleList list : tempList) {
            // Stamps each item with the key in place before saving, so the caller's objects are
            // modified too.
            list.setParentFile(fileKey);
            service.saveOrUpdate(list);
        }
    }

    public void refresh(Context context, String fileKey, List<ArticleList> tempList) {
        if (StringUtil.isEmpty(fileKey)) {
            Log.i("the fileKey is null, HashMap need a key...");
        } else {
            if (!articles.containsKey(fileKey)) {
                articles.put(fileKey, tempList);
            } else {
                List<ArticleList> cacheList = articles.get(fileKey);

                if (cacheList != null) {
                    cacheList.clear();
                }

                articles.put(fileKey, tempList);
            }
        }
    }

    public List<ArticleList> getArticleList(Context context, String fileKey) {
        List<ArticleList> result = new ArrayList<ArticleList>();
        if (StringUtil.isEmpty(fileKey)) {
            // A blank key returns a new empty list without triggering any load.
            return result;
        }

        if (!loadSuccess) {
            loadDataSqlite(context);
        }
        if (articles.containsKey(fileKey)) {
            result = articles.get(fileKey);
        }

        return result;
    }

    public void clearSqliteData(Context context) {
        ArticleListService service = ArticleListService.newInstance(context);
        service.removeAll();

        ArticleService articleService = ArticleService.newInstance(context);
        articleService.removeAll();
    }

}
