/*
 * Keeps one DownloadDataGetter per string key in a static map, created on first request by
 * getInstance; the private constructor leaves getInstance as the only way to obtain one.
 */
package elearning.view.treeview.toc;

import java.util.HashMap;

public class DownloadDataGetter
{
    private static HashMap<String, DownloadDataGetter> instanceMap = new HashMap<String, DownloadDataGetter>();

    // 每个key对应一个实例，首次获取时创建
    public static DownloadDataGetter getInstance(String key)
    {
        DownloadDataGetter instance = instanceMap.get(key);
        if (instance == null)
        {
            instance = new DownloadDataGetter();
            instanceMap.put(key, instance);
        }
        return instance;
    }

    private DownloadDataGetter()
    {
    }

    private void addTask(TocBranchView branchView)
    {

    }

}
