/*
 * Saves WebView pages as web archive files in a folder under the app's external cache, one file
 * per URL, and looks them up by URL. The folder is set up at construction only when external
 * storage is available. Without it, saving does nothing and lookups return null. After each save,
 * the files with the oldest modification times are deleted until at most 100 remain.
 */
package com.lanmetra.thechurchapp.handlers.browser

import android.webkit.WebView
import com.lanmetra.thechurchapp.TheChurchApp
import com.lanmetra.util.StorageUtil
import java.io.File
import java.net.URLEncoder

class WebArchiveCache {

    private val maxArchiveCount: Int
    private var archiveDir: File? = null

    init {
        maxArchiveCount = 100
        val externalCache = TheChurchApp.appContext.externalCacheDir
        if (externalCache != null && StorageUtil.isExternalStorageAvailable()) {
            val dir = File(externalCache, "webArchiveData")
            if (!dir.exists()) {
                dir.mkdirs()
            }
            archiveDir = dir
        }
    }

    private fun archiveFileFor(url: String): File? {
        val dir = archiveDir ?: return null
        // The URL is encoded into a name with no characters that file names forbid, and each URL
        // gets its own archive file.
        val sanitized = URLEncoder.encode(url, "UTF-8").replace("*", "%2A")
        return File(dir, sanitized + ".mht")
    }

    private fun listArchives(): List<File> =
        archiveDir?.listFiles()?.toList() ?: emptyList()

    private fun findOldestArchive(files: List<File>): File? =
        files.minByOrNull { it.lastModified() }

    fun saveArchive(webView: WebView, url: String) {
        if (!StorageUtil.isExternalStorageAvailable()) return
        val file = archiveFileFor(url) ?: return
        webView.saveWebArchive(file.absolutePath)

        var archives = listArchives()
        // Every file in the folder counts, including the one just saved. The list is reread after
        // each delete.
        while (archives.size > maxArchiveCount) {
            val oldest = findOldestArchive(archives) ?: break
            oldest.delete()
            archives = listArchives()
        }
    }

    fun getArchivePath(url: String?): String? {
        if (url == null) return null
        val file = archiveFileFor(url) ?: return null
        // Gives a path only when an archive for exactly this URL exists.
        return if (file.exists()) file.absolutePath else null
    }
}
