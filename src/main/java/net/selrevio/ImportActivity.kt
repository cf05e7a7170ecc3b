/*
 * Receives a zip archive through the intent's data URI and unzips it on a worker thread into a new
 * temp folder. The archive is treated as a project when it holds app.json, or as a module when it
 * holds config.json, and a confirmation dialog shows its details. On confirm, the folder is copied
 * on the IO dispatcher into the projects folder or the IDE module folder. Every outcome, including
 * a dismissed dialog, a bad archive and a failed copy, ends by finishing the activity.
 */
package net.selrevio

import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.androlua.LuaUtil
import com.androlua.util.ZipUtil
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.selrevio.common.util.FileFactory
import net.selrevio.common.util.JsonUtil
import net.selrevio.common.util.ResUtil
import net.selrevio.common.util.ViewClickHelper
import net.selrevio.core.config.AppProjectConfig
import net.selrevio.core.util.AppFile
import net.selrevio.editor.bean.ModuleConfigBean
import net.selrevio.helper.ToastUtil
import net.selrevio.project.AppProjectReader
import net.selrevio.project.ProjectConfig

@Suppress("MemberVisibilityCanBePrivate")
class ImportActivity: AppCompatActivity() {

    /**
     * True only when no segment, split on either slash kind, is exactly "..": "a/../b" fails,
     * while "a/b" and "..a" pass.
     */
    private fun isRelativeName(name: String): Boolean {
        return name.split('/', '\\').none { it == ".." }
    }

    /**
     * Prefixes text with the localized label, giving for example the author label, then ": ", then
     * the author name.
     */
    private fun formatHint(@StringRes textResId: Int, text: String): String {
        return ResUtil.getString(textResId, this) + ": $text"
    }

    /**
     * Reads dir/config.json into a ModuleConfigBean and lists its author, version and description
     * as items that have no click handler.
     */
    private fun showModuleDialog(dir: File) {
        try {
            val configFile = FileFactory.child(dir, "config.json")
            val configData = configFile.readText()
            val configBean = JsonUtil.fromJson(configData, ModuleConfigBean::class.java)
            MaterialAlertDialogBuilder(this)
                .setTitle(configBean.displayName)
                .setItems(arrayOf(
                    formatHint(R.string.title_author,       configBean.author),
                    formatHint(R.string.title_version,      configBean.version.toString()),
                    formatHint(R.string.title_description,  configBean.description.toString()),
                ), null)
                .setPositiveButton(R.string.label_import, null)
                .setNegativeButton(android.R.string.cancel, null)
                .show().apply {
                    // Any dismissal, including cancel, ends the activity so it never stays open
                    // without its dialog.
                    setOnDismissListener {
                        if (!isFinishing)   finish()
                    }
                    setOnCancelListener {
                        if (!isFinishing)   finish()
                    }
                    // Start import
                    getButton(DialogInterface.BUTTON_POSITIVE)
                        .setOnClickListener { view ->
                            ViewClickHelper.handleClick(view, Dispatchers.IO) {
                                // A positive-button listener set through getButton replaces the
                                // auto-dismiss, so the dialog stays up while importModule copies
                                // and then finishes. The module folder is named by
                                // configBean.name, which importModule checks first.
                                launch {
                                    importModule(dir, configBean.name)
                                }
                            }
                        }
                }
        } catch (e: Exception) {
            // A missing or unparsable config.json is reported and ends the activity.
            Log.d("fa2", e.toString())
            ToastUtil.showText(this, e.toString())
            finish()
        }
    }

    /**
     * Validates the unzipped folder with AppProjectReader, then lists package name, version name,
     * version code and the count of requested permissions.
     */
    private fun showProjectDialog(dir: File) {
        val reader = AppProjectReader(dir)

        // An invalid project gets a toast and ends the activity before any dialog is shown.
        if (!reader.isValid()) {
            // Tell user: bad project.
            ToastUtil.showToast(this, R.string.prompt_project_bad)
            finish()
            return
        }

        val config = reader.readConfig()
        MaterialAlertDialogBuilder(this)
            .setTitle(config.name)
            .setItems(
                arrayOf(
                    ResUtil.getString(R.string.hint_app_package,    this) + ": ${config.packageName}",
                    getString(R.string.hint_ver_name)       + ": ${config.versionName}",
                                getString(R.string.hint_ver_code)   + ": ${config.versionCode}",
                    "\u6743\u9650\u6e05\u5355: " + "${config.userPermission.size}",
                ), null)
            .setPositiveButton(R.string.label_import, null)
            .setNegativeButton(android.R.string.cancel, null)
            .show().apply {
                setOnDismissListener {
                    if (!isFinishing)   finish()
                }
                setOnCancelListener {
                    if (!isFinishing)   finish()
                }
                getButton(DialogInterface.BUTTON_POSITIVE)
                    .setOnClickListener { view ->
                        ViewClickHelper.handleClick(view, Dispatchers.IO) {
                            launch {
                                // config.name becomes a folder under the projects directory, so a
                                // name with a ".." segment is refused before anything is copied.
                                if (!isRelativeName(config.name)) {
                                    ToastUtil.showToast(this@ImportActivity, R.string.prompt_project_bad)
                                    finish()
                                    return@launch
                                }
                                val projectsDir = ProjectConfig.getProjectDir()
                                // For example, config.name "demo" gives projectsDir/demo as the
                                // copy target.
                                val target = FileFactory.child(projectsDir, config.name)
                                importProject(dir, target)
                            }
                        }
                    }
            }
    }

    val activity: AppCompatActivity get() = this

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)

        // Unzipping runs on a worker thread and the dialogs go back to the UI thread; with no data
        // URI the activity finishes at once, and a file that can't be read is reported and ends it.
        intent?.data?.let { uri: Uri ->
            object: Thread() {
                override fun run() {
                    super.run()
                    val dir: File
                    try {
                        val input = contentResolver?.openInputStream(uri)
                        // The current time in milliseconds names the temp folder, giving each
                        // import its own unzip location.
                        dir = AppFile.getTempDir(this@ImportActivity,
                            System.currentTimeMillis().toString())
                        ZipUtil.unzip(input, dir.absolutePath)
                    } catch (e: Exception) {
                        ToastUtil.showText(this@ImportActivity, e.toString())
                        finish()
                        return
                    }
                    // Dialogs must be built on the UI thread, so the checks and dialogs run there
                    // after unzipping.
                    runOnUiThread {
                        // app.json wins when both files exist; with neither, the archive is
                        // refused and the activity ends.
                        if (FileFactory.child(dir, "app.json").exists()) {
                            // Project
                            showProjectDialog(dir)
                        } else if (FileFactory.child(dir, "config.json").exists()) {
                            // Module
                            showModuleDialog(dir)
                        } else {
                            ToastUtil.showToast(this@ImportActivity, R.string.prompt_project_bad)
                            finish()
                        }
                    }
                }
            }.start()
        } ?: finish()
    }

    /**
     * Rejects a name with a ".." segment by throwing, which the catch below turns into a message.
     * Otherwise it copies src into the IDE module folder under dirName, shows a success toast and
     * finishes.
     */
    suspend fun importModule(src: File, dirName: String) {
        withContext(Dispatchers.IO) {
            try {
                if (!isRelativeName(dirName)) {
                    throw IllegalArgumentException("Invalid module name: $dirName")
                }
                val modulesDir = AppProjectConfig.getIDEModuleDir(this@ImportActivity)
                val moduleDir = FileFactory.child(modulesDir, dirName)
                LuaUtil.copyDir(src, moduleDir)
                ToastUtil.showToast(this@ImportActivity, R.string.prompt_import_success)
                finish()
            } catch (e: Exception) {
                // Failure also ends the activity, and the exception text is shown as a toast.
                finish()
                ToastUtil.showText(this@ImportActivity, e.toString())
            }
        }
    }

    /**
     * Copies the unzipped project to dst on the IO dispatcher. If MainActivity is registered in
     * ActivityStackManager, the new project is opened there; the success toast shows only when
     * that lookup or openProject yields null.
     */
    suspend fun importProject(src: File, dst: File) {
        withContext(Dispatchers.IO) {
            try {
                Log.d("fa2", "${src.absolutePath}\n$dst")
                LuaUtil.copyDir(src, dst)
                ActivityStackManager.accessor.obtain().findActivity(MainActivity::class.java)
                    ?.openProject(dst)
                    ?: ToastUtil.showToast(this@ImportActivity, R.string.prompt_import_success)
                // The activity finishes after a successful copy whichever branch ran above.
                finish()
            } catch (e: Exception) {
                finish()
                ToastUtil.showText(this@ImportActivity, e.toString())
            }
        }
    }

}
