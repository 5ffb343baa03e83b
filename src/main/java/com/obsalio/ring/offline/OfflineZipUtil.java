/*
 * Unpacks a downloaded package onto the SD card and loads its lists and pages into SQLite.
 * parseZip routes every file entry by its top folder (ring_pic, ring_list, ring_page) into a
 * matching directory, refusing names that resolve outside it. save2sqlite then starts from the
 * menu's file and walks list XML files recursively: each ArticleList row is saved with its parent
 * file, rows of type Item have their HTML page read, rewritten with jsoup and saved as an Article,
 * and other rows recurse into the list they name. parseZip must run before save2sqlite for the
 * same package, since save2sqlite reads the temporary list and page folders parseZip fills.
 */
package com.obsalio.ring.offline;

import android.content.Context;

import cn.dramerix.tools.Log;
import cn.dramerix.tools.SdCardTool;
import cn.dramerix.tools.StreamUtil;
import cn.dramerix.tools.StringUtil;

import com.obsalio.ring.common.Config;
import com.obsalio.ring.entity.ContentEntity;
import com.obsalio.ring.sqlite.model.Article;
import com.obsalio.ring.sqlite.model.ArticleList;
import com.obsalio.ring.sqlite.model.Menu;
import com.obsalio.ring.sqlite.service.ArticleListService;
import com.obsalio.ring.sqlite.service.ArticleService;
import com.obsalio.ring.xml.ContentParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.http.util.CharArrayBuffer;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class OfflineZipUtil {

    public static void parseZip(String zipDir, String zipName) {
        String zipPath = zipDir + zipName;
        if (!StringUtil.isEmpty(zipPath)) {
            Log.d("parse zipfile, path is " + zipPath);

            File file = new File(zipPath);
            // A missing package is only logged; nothing reaches the caller.
            if (!file.exists()) {
                Log.d("file noexists. filepath is " + zipPath);
            } else {
                ZipFile zipFile;
                try {
                    zipFile = new ZipFile(file);
                    Enumeration<?> entries = zipFile.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry entry = (ZipEntry) entries.nextElement();
                        // Directory entries are skipped; the files inside them still appear as
                        // their own entries with full paths.
                        if (entry.isDirectory()) {
                        } else {
                            copyto(zipFile, entry);
                        }
                    }
                    zipFile.close(); // copyto catches its own errors, so this is reached once opened
                } catch (ZipException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Splits the entry name at its first slash: ring_pic/a/b.jpg gives folder ring_pic and name
     * a/b.jpg. A name with no slash makes substring(0, -1) throw, which the Exception catch
     * swallows, so that entry is skipped; entries under any other top folder are ignored as well.
     */
    private static void copyto(ZipFile zipFile, ZipEntry entry) {
        try {
            String filepath = entry.getName();
            String dir = filepath.substring(0, filepath.indexOf("/"));
            String filename = filepath.substring(filepath.indexOf("/") + 1, filepath.length());

            if ("ring_pic".equals(dir)) {
                savepic(zipFile.getInputStream(entry), filename);
            } else if ("ring_list".equals(dir)) {
                saveArticleList(zipFile.getInputStream(entry), filename);
            } else if ("ring_page".equals(dir)) {
                saveArticlePage(zipFile.getInputStream(entry), filename);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void savepic(InputStream in, String filename) {
        // The write goes to dir + filename, the same string isWithinDir checks, so a rejected name
        // writes nothing.
        if (isWithinDir(Config.SDCARD_ARTICLE_PIC, filename)) {
            SdCardTool.write(in, Config.SDCARD_ARTICLE_PIC, filename);
        }
    }

    private static void saveArticlePage(InputStream in, String filename) {
        if (isWithinDir(Config.SDCARD_OFFLINE_ARTICLE_PAGE_TEMP, filename)) {
            SdCardTool.write(in, Config.SDCARD_OFFLINE_ARTICLE_PAGE_TEMP, filename);
        }
    }

    private static void saveArticleList(InputStream in, String filename) {
        if (isWithinDir(Config.SDCARD_OFFLINE_ARTICLE_LIST_TEMP, filename)) {
            SdCardTool.write(in, Config.SDCARD_OFFLINE_ARTICLE_LIST_TEMP, filename);
        }
    }

    /**
     * Canonical paths resolve .. segments and symbolic links, so a name such as ../x under the
     * picture folder lands outside the base and returns false; a path that cannot be resolved also
     * counts as outside.
     */
    private static boolean isWithinDir(String dir, String filename) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(dir + filename).getCanonicalPath();
            // The trailing separator stops a sibling such as a pic2 folder from passing as inside
            // pic by a bare prefix match.
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return target.startsWith(base);
        } catch (IOException e) {
            Log.d("invalid zip entry name: " + filename);
            return false;
        }
    }

    /**
     * Needs parseZip to have filled the list temp folder first; the menu's file is both the
     * starting list and the parent recorded on its rows.
     */
    public static void save2sqlite(Context context, Menu menu) {
        if (menu != null && context != null) {
            String filename = menu.getFile();
            if (!StringUtil.isEmpty(filename)) {
                saveArticleList(context, filename, filename); // 入口文件的file为第一级文件，和第一级文件的文件名相等
            }
        }
    }

    /**
     * 解析文件夹的时候使用
     * 
     * @param context
     * @param parentFile
     * @param filename
     */
    private static void saveArticleList(Context context, String parentFile, String filename) {
        if (!StringUtil.isEmpty(filename)) {
            if (filename.contains(".")) {
                Log.d("filename:" + filename);
                // Everything from the first dot is dropped: list.xml is looked up as list, and
                // a.b.xml as a.
                filename = filename.substring(0, filename.indexOf("."));
            }
            File file = new File(Config.SDCARD_OFFLINE_ARTICLE_LIST_TEMP + filename);
            if (file.exists()) {
                ContentParser parse = new ContentParser();
                List<ContentEntity> result = (List<ContentEntity>) parse.parse(file);
                // Only the first parsed entity's items are used; the temp file is deleted only
                // when that item list exists, so an empty or unparsable file stays on disk.
                if (result != null && !result.isEmpty()) {
                    List<ArticleList> articleLists = result.get(0).getItemList();
                    if (articleLists != null) {
                        for (ArticleList e : articleLists) {
                            // Children may recurse back into this method, so nested lists are
                            // stored depth first before this file is deleted.
                            saveArticleList(context, parentFile, e);
                        }
                        file.delete(); // 删除临时文件
                    }
                }
            }
        }
    }

    /**
     * @param context
     * @param parentFile
     *            父级xml的文件名
     * @param articleList
     *            存储list的实体类
     */
    private static void saveArticleList(Context context, String parentFile, ArticleList articleList) {
        if (articleList != null) {
            String type = articleList.getType();
            ArticleListService dbService = ArticleListService.newInstance(context);
            // Set before saving so each row records the list file it came from.
            articleList.setParentFile(parentFile);
            dbService.saveOrUpdate(articleList);
            // The match is exact and case-sensitive; any other type, including null, is treated as
            // a nested list whose file becomes the parent of its children.
            if ("Item".equals(type)) {
                saveArticlePage(context, articleList, articleList.getFile());
            } else {
                saveArticleList(context, articleList.getFile(), articleList.getFile());
            }
        }
    }

    private static void saveArticlePage(Context context, ArticleList articleList, String filename) {
        // Page files are looked up by their full name, unlike list files, which lose their
        // extension.
        File file = new File(Config.SDCARD_OFFLINE_ARTICLE_PAGE_TEMP + filename);
        if (file != null && file.exists()) {
            String content = "";
            Reader reader = null;
            try {
                try {
                    // Read as UTF-8 in 1024-char chunks; content is only assigned after the loop,
                    // so any read failure leaves it empty and no Article is saved.
                    reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
                    CharArrayBuffer buffer = new CharArrayBuffer(0);
                    char[] tmp = new char[1024];
                    int p;
                    while ((p = reader.read(tmp)) != -1) {
                        buffer.append(tmp, 0, p);
                    }
                    content = buffer.toString();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } finally {
                StreamUtil.closeSilently(reader);
            }

            if (!StringUtil.isEmpty(content)) {
                Article article = new Article();
                String articleContent = parseImgSrc(content);
                article.setContent(articleContent);
                article.setTitle(articleList.getName());
                article.setDate(articleList.getDate());
                // file gets the page name, the same value the list row holds in its own file
                // field.
                article.setFile(filename);
                ArticleService dbService = ArticleService.newInstance(context);
                dbService.saveOrUpdate(article); // 保存到数据库
            }
            // The temp page is deleted whether or not an Article was saved.
            file.delete(); // 删除临时文件
        }
    }

    // 对本地图片地址处理
    private static String parseImgSrc(String content) {
        if (!StringUtil.isEmpty(content)) {
            Document doc = Jsoup.parse(content);
            Elements elements = doc.select("img");
            for (Element element : elements) {
                String src = element.attr("alt");
                String i = "file://" + Config.SDCARD_ARTICLE_PIC + src;
                element.attr("src", i);
            }

            Elements ems = doc.select("a");
            for (Element e : ems) {
                String src = e.attr("target");
                // Only links with a non-empty target get the prefix: href page2 becomes
                // newtab:page2.
                if (!StringUtil.isEmpty(src)) {
                    String h = e.attr("href");
                    e.attr("href", "newtab:" + h); // 加上newtab:标示
                }
            }
            // Jsoup.parse wraps the input in html, head and body elements, so the stored content
            // is a whole document.
            return doc.toString();
        }
        return "";
    }

}
