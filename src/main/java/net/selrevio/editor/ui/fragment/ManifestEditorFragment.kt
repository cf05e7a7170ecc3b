/*
 * Edits a project's app settings (name, package, version, theme, permissions and icon) inside
 * EditorActivity. onCreate takes the project reader from the activity-scoped EditorModel and keeps
 * its AppConfig; onViewCreated binds the input views and fills them from that config. The Save
 * menu item copies the text fields into the config, the theme dialog writes the theme straight
 * into it, and onDestroy serializes the whole config as JSON to the file given through
 * setConfigFile. Icon choices come back through onActivityResult, which copies the chosen image
 * over the project's icon file and redraws it. setThemeDir must be called before the theme dialog
 * opens, and setConfigFile before destruction if anything is to be written.
 */
package net.selrevio.editor.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.Gson

import java.io.File
import java.io.FilenameFilter

import net.selrevio.R
import net.selrevio.common.util.FileFactory
import net.selrevio.common.util.JsonUtil
import net.selrevio.core.config.AppConfig
import net.selrevio.core.util.FileUtil
import net.selrevio.data.ArrayUtil
import net.selrevio.devutil.design.IconDesignerActivity
import net.selrevio.editing.core.config.EditorConfig
import net.selrevio.editing.model.EditorModel
import net.selrevio.editor.bean.PermissionItem
import net.selrevio.editor.ui.activity.EditorActivity
import net.selrevio.helper.MediaUtil
import net.selrevio.helper.PickerUtil
import net.selrevio.helper.ToastUtil
import net.selrevio.project.AppProjectReader
import net.selrevio.ui.adapter.viewholder.GeneralCheckViewHolder
import net.selrevio.ui.dialog.SelectionDialog

import org.apache.commons.io.FileUtils

class ManifestEditorFragment : BaseEditorFragment() {
    companion object {
        /**
         * Returns a fragment with no arguments bundle; configFile and themeDir reach it only
         * through setConfigFile and setThemeDir.
         */
        fun createInstance(): ManifestEditorFragment {
            return ManifestEditorFragment()
        }
    }

    /**
     * Set from projectInfo in onCreate; saveToAppConfig and the theme dialog change this object,
     * and saveConfigFile serializes it.
     */
    private var appConfig: AppConfig? = null
    /**
     * Casts the host on each access, so it throws ClassCastException if the fragment is attached
     * to any other activity.
     */
    private val editorActivity: EditorActivity
        get() = requireActivity() as EditorActivity

    private var projectInfo: AppProjectReader? = null

    /**
     * Written only by populateFields; picking a theme in the dialog updates appConfig.theme but
     * not this field.
     */
    private var theme: String? = null

    /**
     * Destination of the JSON written in onDestroy; while it is null, nothing is written.
     */
    private var configFile: File? = null
    /**
     * Folder scanned for theme files; showThemeDialog dereferences it with !!, so it must be set
     * first.
     */
    private var themeDir: File? = null

    /**
     * Built once by loadPermissions and then reused, with one item per permissionNames entry in
     * the same order; null until the permission dialog is first opened.
     */
    private var permissions: ArrayList<PermissionItem>? = null
    /**
     * Short names without the "android.permission." prefix. The order matters because
     * showPermissionDialog finds a row's PermissionItem by the name's index in this list.
     */
    private var permissionNames = arrayListOf(
        "WRITE_EXTERNAL_STORAGE", "READ_EXTERNAL_STORAGE",
        "MANAGE_EXTERNAL_STORAGE", "ACCESS_ALL_DOWNLOADS",
        "ACCESS_BLUETOOTH_SHARE", "ACCESS_CACHE_FILESYSTEM",
        "ACCESS_CHECKIN_PROPERTIES", "ACCESS_CONTENT_PROVIDERS_EXTERNALLY",
        "ACCESS_DOWNLOAD_MANAGER_ADVANCED", "ACCESS_DRM_CERTIFICATES",
        "ACCESS_EPHEMERAL_APPS", "ACCESS_FM_RADIO",
        "ACCESS_INPUT_FLINGER", "ACCESS_KEYGUARD_SECURE_STORAGE",
        "ACCESS_LOCATION_EXTRA_COMMANDS", "ACCESS_MOCK_LOCATION",
        "ACCESS_MTP", "ACCESS_NETWORK_CONDITIONS", "ACCESS_NETWORK_STATE",
        "ACCESS_NOTIFICATIONS", "ACCESS_NOTIFICATION_POLICY", "ACCESS_PDB_STATE",
        "ACCESS_SURFACE_FLINGER", "ACCESS_VOICE_INTERACTION_SERVICE",
        "ACCESS_VR_MANAGER", "ACCESS_WIFI_STATE",
        "ACCESS_WIMAX_STATE", "ACCOUNT_MANAGER",
        "ALLOW_ANY_CODEC_FOR_PLAYBACK", "USE_BIOMETRIC",
        "ASEC_ACCESS", "ASEC_CREATE", "ASEC_DESTROY", "ASEC_MOUNT_UNMOUNT",
        "ASEC_RENAME", "AUTHENTICATE_ACCOUNTS", "BACKUP",
        "BATTERY_STATS", "BIND_ACCESSIBILITY_SERVICE",
        "BIND_APPWIDGET",
        "BIND_CARRIER_MESSAGING_SERVICE", "BIND_CARRIER_SERVICES",
        "BIND_CHOOSER_TARGET_SERVICE", "BIND_CONDITION_PROVIDER_SERVICE",
        "BIND_CONNECTION_SERVICE", "BIND_DEVICE_ADMIN", "BIND_DIRECTORY_SEARCH",
        "BIND_DREAM_SERVICE",
        "BIND_INCALL_SERVICE", "BIND_INPUT_METHOD", "BIND_INTENT_FILTER_VERIFIER",
        "BIND_JOB_SERVICE", "BIND_KEYGUARD_APPWIDGET", "BIND_MIDI_DEVICE_SERVICE",
        "BIND_NFC_SERVICE", "BIND_NOTIFICATION_LISTENER_SERVICE",
        "BIND_NOTIFICATION_RANKER_SERVICE", "BIND_PACKAGE_VERIFIER",
        "BIND_PRINT_RECOMMENDATION_SERVICE", "BIND_PRINT_SERVICE",
        "BIND_PRINT_SPOOLER_SERVICE", "BIND_QUICK_SETTINGS_TILE",
        "BIND_REMOTEVIEWS", "BIND_REMOTE_DISPLAY", "BIND_ROUTE_PROVIDER",
        "BIND_RUNTIME_PERMISSION_PRESENTER_SERVICE", "BIND_SCREENING_SERVICE",
        "BIND_TELECOM_CONNECTION_SERVICE",
        "BIND_TEXT_SERVICE", "BIND_TRUST_AGENT", "BIND_TV_INPUT", "BIND_TV_REMOTE_SERVICE",
        "BIND_VOICE_INTERACTION", "BIND_VPN_SERVICE", "BIND_VR_LISTENER_SERVICE",
        "BIND_WALLPAPER",
        "BLUETOOTH", "BLUETOOTH_ADMIN", "BLUETOOTH_MAP", "BLUETOOTH_PRIVILEGED",
        "BLUETOOTH_STACK", "BRICK", "BROADCAST_CALLLOG_INFO",
        "BROADCAST_NETWORK_PRIVILEGED", "BROADCAST_PACKAGE_REMOVED",
        "BROADCAST_PHONE_ACCOUNT_REGISTRATION",
        "BROADCAST_SMS", "BROADCAST_STICKY",
        "BROADCAST_WAP_PUSH", "CACHE_CONTENT",
        "CALL_PRIVILEGED", "CAMERA_DISABLE_TRANSMIT_LED",
        "CAMERA_SEND_SYSTEM_EVENTS", "CAPTURE_AUDIO_HOTWORD",
        "CAPTURE_AUDIO_OUTPUT", "CAPTURE_SECURE_VIDEO_OUTPUT",
        "CAPTURE_TV_INPUT", "CAPTURE_VIDEO_OUTPUT",
        "CARRIER_FILTER_SMS", "CHANGE_APP_IDLE_STATE",
        "CHANGE_BACKGROUND_DATA_SETTING", "CHANGE_COMPONENT_ENABLED_STATE",
        "CHANGE_CONFIGURATION", "CHANGE_DEVICE_IDLE_TEMP_WHITELIST", "CHANGE_NETWORK_STATE",
        "CHANGE_WIFI_MULTICAST_STATE",
        "CHANGE_WIFI_STATE", "CHANGE_WIMAX_STATE",
        "CLEAR_APP_CACHE", "CLEAR_APP_GRANTED_URI_PERMISSIONS",
        "CLEAR_APP_USER_DATA",
        "CONFIGURE_DISPLAY_COLOR_TRANSFORM",
        "CONFIGURE_WIFI_DISPLAY", "CONFIRM_FULL_BACKUP",
        "CONNECTIVITY_INTERNAL", "CONTROL_INCALL_EXPERIENCE",
        "CONTROL_KEYGUARD", "CONTROL_LOCATION_UPDATES",
        "CONTROL_VPN", "CONTROL_WIFI_DISPLAY",
        "COPY_PROTECTED_DATA", "CREATE_USERS",
        "CRYPT_KEEPER", "DELETE_CACHE_FILES",
        "DELETE_PACKAGES", "DEVICE_POWER",
        "DIAGNOSTIC", "DISABLE_KEYGUARD",
        "DISPATCH_NFC_MESSAGE", "DISPATCH_PROVISIONING_MESSAGE",
        "DOWNLOAD_CACHE_NON_PURGEABLE", "DUMP",
        "DVB_DEVICE", "EXPAND_STATUS_BAR",
        "FACTORY_TEST", "FILTER_EVENTS",
        "FLASHLIGHT", "FORCE_BACK",
        "FORCE_STOP_PACKAGES", "FRAME_STATS",
        "FREEZE_SCREEN", "GET_ACCOUNTS_PRIVILEGED",
        "GET_APP_GRANTED_URI_PERMISSIONS", "GET_APP_OPS_STATS",
        "GET_DETAILED_TASKS", "GET_INTENT_SENDER_INTENT",
        "GET_PACKAGE_IMPORTANCE", "GET_PACKAGE_SIZE",
        "GET_PASSWORD", "GET_PROCESS_STATE_AND_OOM_SCORE",
        "GET_TASKS", "GET_TOP_ACTIVITY_INFO",
        "GLOBAL_SEARCH", "GLOBAL_SEARCH_CONTROL",
        "GRANT_RUNTIME_PERMISSIONS",
        "HARDWARE_TEST", "HDMI_CEC",
        "INJECT_EVENTS", "INSTALL_GRANT_RUNTIME_PERMISSIONS",
        "INSTALL_LOCATION_PROVIDER", "INSTALL_PACKAGES",
        "INTENT_FILTER_VERIFICATION_AGENT",
        "INTERACT_ACROSS_USERS", "INTERACT_ACROSS_USERS_FULL",
        "INTERNAL_SYSTEM_WINDOW",
        "INTERNET",
        "INVOKE_CARRIER_SETUP", "KILL_BACKGROUND_PROCESSES",
        "KILL_UID",
        "LAUNCH_TRUST_AGENT_SETTINGS",
        "LOCAL_MAC_ADDRESS", "LOCATION_HARDWARE",
        "LOOP_RADIO",
        "MANAGE_ACCOUNTS", "MANAGE_ACTIVITY_STACKS",
        "MANAGE_APP_OPS_RESTRICTIONS", "MANAGE_APP_TOKENS",
        "MANAGE_CA_CERTIFICATES", "MANAGE_DEVICE_ADMINS",
        "MANAGE_DOCUMENTS", "MANAGE_FINGERPRINT",
        "MANAGE_MEDIA_PROJECTION", "MANAGE_NETWORK_POLICY",
        "MANAGE_NOTIFICATIONS", "MANAGE_PROFILE_AND_DEVICE_OWNERS",
        "MANAGE_SOUND_TRIGGER", "MANAGE_USB",
        "MANAGE_USERS", "MANAGE_VOICE_KEYPHRASES",
        "MASTER_CLEAR", "MEDIA_CONTENT_CONTROL",
        "MODIFY_APPWIDGET_BIND_PERMISSIONS", "MODIFY_AUDIO_ROUTING",
        "MODIFY_AUDIO_SETTINGS", "MODIFY_CELL_BROADCASTS",
        "MODIFY_DAY_NIGHT_MODE",
        "MODIFY_NETWORK_ACCOUNTING", "MODIFY_PARENTAL_CONTROLS",
        "MODIFY_PHONE_STATE", "MOUNT_FORMAT_FILESYSTEMS",
        "MOUNT_UNMOUNT_FILESYSTEMS", "MOVE_PACKAGE",
        "NET_ADMIN", "NET_TUNNELING",
        "NFC", "NFC_HANDOVER_STATUS",
        "NOTIFY_PENDING_SYSTEM_UPDATE", "OBSERVE_GRANT_REVOKE_PERMISSIONS",
        "OEM_UNLOCK_STATE", "OVERRIDE_WIFI_CONFIG",
        "PACKAGE_USAGE_STATS", "PACKAGE_VERIFICATION_AGENT",
        "PACKET_KEEPALIVE_OFFLOAD",
        "PEERS_MAC_ADDRESS", "PERFORM_CDMA_PROVISIONING",
        "PERFORM_SIM_ACTIVATION",
        "PERSISTENT_ACTIVITY",
        "PROCESS_CALLLOG_INFO", "PROCESS_PHONE_ACCOUNT_REGISTRATION",
        "PROVIDE_TRUST_AGENT",
        "QUERY_DO_NOT_ASK_CREDENTIALS_ON_BOOT",
        "READ_BLOCKED_NUMBERS", "READ_DREAM_STATE",
        "READ_FRAME_BUFFER", "READ_INPUT_STATE",
        "READ_INSTALL_SESSIONS", "READ_LOGS",
        "READ_NETWORK_USAGE_HISTORY", "READ_OEM_UNLOCK_STATE",
        "READ_PRECISE_PHONE_STATE", "READ_PRIVILEGED_PHONE_STATE",
        "READ_PROFILE", "READ_SEARCH_INDEXABLES",
        "READ_SOCIAL_STREAM", "READ_SYNC_SETTINGS",
        "READ_SYNC_STATS", "READ_USER_DICTIONARY",
        "READ_WIFI_CREDENTIAL", "REAL_GET_TASKS",
        "REBOOT", "RECEIVE_BLUETOOTH_MAP",
        "RECEIVE_BOOT_COMPLETED", "RECEIVE_DATA_ACTIVITY_CHANGE",
        "RECEIVE_EMERGENCY_BROADCAST",
        "RECEIVE_MEDIA_RESOURCE_USAGE",
        "RECEIVE_STK_COMMANDS", "RECEIVE_WIFI_CREDENTIAL_CHANGE",
        "RECOVERY", "REGISTER_CALL_PROVIDER",
        "REGISTER_CONNECTION_MANAGER", "REGISTER_SIM_SUBSCRIPTION",
        "REGISTER_WINDOW_MANAGER_LISTENERS",
        "REMOTE_AUDIO_PLAYBACK", "REMOVE_DRM_CERTIFICATES",
        "REMOVE_TASKS", "REORDER_TASKS",
        "REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", "REQUEST_INSTALL_PACKAGES",
        "RESET_FINGERPRINT_LOCKOUT",
        "RESET_SHORTCUT_MANAGER_THROTTLING",
        "RESTART_PACKAGES", "RETRIEVE_WINDOW_CONTENT",
        "RETRIEVE_WINDOW_TOKEN",
        "REVOKE_RUNTIME_PERMISSIONS",
        "SCORE_NETWORKS",
        "SEND_CALL_LOG_CHANGE", "SEND_DOWNLOAD_COMPLETED_INTENTS",
        "SEND_RESPOND_VIA_MESSAGE", "SEND_SMS_NO_CONFIRMATION",
        "SERIAL_PORT", "SET_ACTIVITY_WATCHER",
        "SET_ALWAYS_FINISH", "SET_ANIMATION_SCALE",
        "SET_DEBUG_APP", "SET_INPUT_CALIBRATION",
        "SET_KEYBOARD_LAYOUT", "SET_ORIENTATION",
        "SET_POINTER_SPEED", "SET_PREFERRED_APPLICATIONS",
        "SET_PROCESS_LIMIT", "SET_SCREEN_COMPATIBILITY",
        "SET_TIME", "SET_TIME_ZONE",
        "SET_WALLPAPER", "SET_WALLPAPER_COMPONENT",
        "SET_WALLPAPER_HINTS", "SHUTDOWN",
        "SIGNAL_PERSISTENT_PROCESSES",
        "START_ANY_ACTIVITY", "START_PRINT_SERVICE_CONFIG_ACTIVITY",
        "START_TASKS_FROM_RECENTS",
        "STATUS_BAR",
        "STATUS_BAR_SERVICE", "STOP_APP_SWITCHES", "STORAGE_INTERNAL",
        "SUBSCRIBED_FEEDS_READ", "SUBSCRIBED_FEEDS_WRITE",
        "SUBSTITUTE_NOTIFICATION_APP_NAME",
        "SYSTEM_ALERT_WINDOW", "TABLET_MODE",
        "TEMPORARY_ENABLE_ACCESSIBILITY", "TETHER_PRIVILEGED",
        "TRANSMIT_IR", "TRUST_LISTENER", "TV_INPUT_HARDWARE",
        "TV_VIRTUAL_REMOTE_CONTROLLER",
        "UPDATE_APP_OPS_STATS", "UPDATE_CONFIG",
        "UPDATE_DEVICE_STATS", "UPDATE_LOCK", "UPDATE_LOCK_TASK_PACKAGES",
        "USER_ACTIVITY", "USE_CREDENTIALS", "VIBRATE",
        "WAKE_LOCK",
        "WRITE_APN_SETTINGS", "WRITE_BLOCKED_NUMBERS",
        "WRITE_DREAM_STATE", "WRITE_GSERVICES",
        "WRITE_MEDIA_STORAGE",
        "WRITE_PROFILE", "WRITE_SECURE_SETTINGS",
        "WRITE_SETTINGS", "WRITE_SMS",
        "WRITE_SOCIAL_STREAM", "WRITE_SYNC_SETTINGS", "WRITE_USER_DICTIONARY"
    )

    /**
     * Builds the list once, resolving each name's display label through PackageManager, and
     * returns the cached list on later calls. For example, "INTERNET" is looked up as
     * "android.permission.INTERNET".
     */
    private fun loadPermissions(): ArrayList<PermissionItem>? {
        if (permissions == null) {
            val activity = requireActivity()
            val packageManager = activity.packageManager
            // The field is assigned before the loop so that items can be appended to it and the
            // cache exists on later calls.
            permissions = arrayListOf()

            for (name in permissionNames) {
                val permission = PermissionItem()
                permission.name = name

                try {
                    // Throws PackageManager.NameNotFoundException for names this device does not
                    // define; the catch below keeps those items without a label.
                    val pi = packageManager.getPermissionInfo(
                        "android.permission.$name",
                        0
                    )

                    val label = pi?.loadLabel(packageManager)?.toString()

                    // A null or blank label is skipped, so the item keeps its default label.
                    if (label?.isNotBlank() == true) {
                        permission.label = label
                    }
                } catch (e: Exception) {
                    // leave the label unset when the permission can't be resolved
                }

                // Appended whether or not the lookup succeeded, so the list stays index-aligned
                // with permissionNames.
                permissions?.add(permission)
            }
        }

        return permissions
    }

    /**
     * Runs from onViewCreated, after onCreate has set appConfig. The views are bound first because
     * populateFields dereferences them with !!.
     */
    private fun initViews() {
        val root = requireView()

        appNameEdit = root.findViewById(R.id.app_name)
        packageNameEdit = root.findViewById(R.id.app_package_name)
        versionCodeEdit = root.findViewById(R.id.app_version_code)
        versionNameEdit = root.findViewById(R.id.app_version_name)
        themeSelectView = root.findViewById(R.id.theme_select)
        themeTextView = root.findViewById(R.id.theme_tvw)
        themeSelectView?.setOnClickListener { v: View ->
            showThemeDialog(
                v
            )
        }

        populateFields()

        // Failures while building the permission list or dialog are shown as a toast instead of
        // propagating out of the click handler.
        root.findViewById<View>(R.id.permission).setOnClickListener { v: View? ->
            try {
                showPermissionDialog()
            } catch (e: Exception) {
                ToastUtil.show(requireContext(), e.toString())
            }
        }

        iconImageView = root.findViewById(R.id.icon)
        root.findViewById<View>(R.id.icon_parent).setOnClickListener { v: View? ->
            val dialog = SelectionDialog(requireActivity())

            dialog.setTitleRes(R.string.title_from_where)

            dialog.setItems(
                arrayListOf(
                    getString(R.string.title_icon_designer),
                    getString(R.string.gallery)
                )
            )

            // i is the position in the two-item list above, so 0 opens the icon designer and 1
            // opens the gallery.
            dialog.setOnItemClickListener { adapter, view, i ->
                dialog.dismiss()

                // request 2: gallery pick, request 3: icon designer
                if (i == 1) {
                    // The request code 2 is the one onActivityResult matches for a gallery pick.
                    PickerUtil.pickImages(this, 2, 1)
                } else {
                    val intent = Intent()
                    intent.setClass(requireContext(), IconDesignerActivity::class.java)
                    startActivityForResult(intent, 3)
                }
            }

            dialog.show()
        }

        loadIcon()
    }

    /**
     * Shows the project's icon file if it exists, otherwise the bundled R.drawable.icon. Glide's
     * disk and memory caches are bypassed because onActivityResult overwrites the same file path,
     * and a cached copy would keep showing the old image.
     */
    private fun loadIcon() {
        val icon: File? = projectInfo?.iconFile

        if (icon?.exists() == true) {
            Glide.with(requireActivity())
                .load(icon)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(iconImageView)
            MediaUtil.scanMedia(requireContext())
        } else {
            iconImageView.setImageResource(R.drawable.icon)
        }
    }

    /**
     * Only updates the in-memory config; nothing reaches disk until saveConfigFile() runs from
     * onDestroy(). toInt() throws NumberFormatException for an empty, non-numeric or out-of-range
     * version code (above 2147483647) before any field is changed.
     */
    private fun saveToAppConfig() {
        val versionCode = versionCodeEdit!!.text.toString().toInt()
        appConfig!!.name = appNameEdit!!.text.toString()
        appConfig!!.packageName = packageNameEdit!!.text.toString()
        appConfig!!.versionName = versionNameEdit!!.text.toString()
        appConfig!!.versionCode = versionCode
    }

    /**
     * Serializes the whole appConfig with Gson and writes it to configFile. It does nothing while
     * configFile is null.
     */
    private fun saveConfigFile() {
        if (configFile != null) {
            val json = Gson().toJson(appConfig)

            json?.let {
                FileUtil.write(configFile, json)
            }
        }
    }

    /**
     * Copies appConfig into the input views. It throws NullPointerException if appConfig or any
     * bound view is null. The version code is an Int, so it is shown through toString().
     */
    private fun populateFields() {
        appNameEdit!!.setText(appConfig!!.name)
        packageNameEdit!!.setText(appConfig!!.packageName)
        versionNameEdit!!.setText(appConfig!!.versionName)
        versionCodeEdit!!.setText(appConfig!!.versionCode.toString())
        theme = appConfig!!.theme
        // replace removes every occurrence of THEME_EXTENSION, not only a trailing one. A null
        // theme gives null text, which the TextView shows as empty.
        themeTextView!!.text = theme?.replace(EditorConfig.THEME_EXTENSION, "")
    }

    /**
     * Lists permissionNames as selectable rows. convert swaps each row's text for the name
     * formatted together with its resolved label, or the name with no label when the lookup
     * failed.
     */
    private fun showPermissionDialog() {
        val permissionList = loadPermissions()

        val dialog = object : SelectionDialog(requireActivity()) {

            override fun convert(holder: GeneralCheckViewHolder?, name: String?) {
                super.convert(holder, name)
                if (permissionList != null) {
                    // The row name is mapped back to its PermissionItem by position, which relies
                    // on permissions being built in permissionNames order.
                    val permission = permissionList[permissionNames.indexOf(name)]
                    holder?.setText(
                        R.id.name,
                        JsonUtil.format(permission.name, permission.label)
                    )
                }
            }
        }

        dialog.setTitleRes(R.string.permission_settings)
        dialog.setMaxCount(-1)

        dialog.setCheckedItems(permissionNames, appConfig?.userPermission)
        dialog.show()
    }

    /**
     * Lists the theme files in themeDir and preselects the one whose full file name equals
     * appConfig.theme. select stays -1 when nothing matches. Choosing a row stores that file name
     * in the config and shows it without the extension.
     */
    fun showThemeDialog(view: View) {
        // File.list returns null when themeDir is not a readable directory, and the non-null Array
        // type then throws at this assignment. The order of the names is not defined by File.list.
        val themes: Array<String> = themeDir!!.list(ThemeFileFilter)
        val default = appConfig!!.theme
        var select = -1

        // Exact comparison, extension included: with themes ["a"+ext, "b"+ext] and a stored theme
        // of "b"+ext, select becomes 1.
        for (i in themes.indices) {
            if (themes[i] == default) {
                select = i
                break
            }
        }

        val dialog = object : SelectionDialog(requireActivity()) {
            override fun convert(holder: GeneralCheckViewHolder, name: String) {
                // Only the displayed text is stripped, so position i still maps to the full file
                // name in themes.
                super.convert(holder, name.replace(EditorConfig.THEME_EXTENSION, ""))
            }
        }
        dialog.setTitleRes(R.string.select_theme)

        dialog.setItems(ArrayUtil.toArrayList(themes), select)

        dialog.setOnItemClickListener { _, _, i ->
            val theme = themes[i]
            // Stored with its extension so that the comparison above matches it the next time the
            // dialog opens.
            appConfig!!.theme = theme
            themeTextView!!.text = theme.replace(EditorConfig.THEME_EXTENSION, "")
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * This editor has no pager of its own.
     */
    override val viewPager: ViewPager?
        get() = null

    /**
     * Never consumes a key, so every key event is left to other handlers.
     */
    override fun onKeyEvent(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    /**
     * Handles only RESULT_OK results that carry data. Request 2 uses the first picked path and
     * request 3 uses the designer's result path when it is non-null; any other code leaves source
     * null, so nothing is copied.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            var source: File? = null

            when (requestCode) {
                2 -> {
                    val picked = PickerUtil.getPickedPaths(data)[0]
                    source = FileFactory.fromPath(picked)
                }

                3 -> {
                    val design = IconDesignerActivity.getResultPath(data)
                    source = design?.let { FileFactory.fromPath(design) }
                }
            }

            // Only an existing source is copied. FileUtils.copyFile overwrites the icon file and
            // creates its parent directory if it is missing, and loadIcon then redraws the new
            // image.
            if (source?.exists() == true) {
                FileUtils.copyFile(source, projectInfo?.iconFile)
                loadIcon()
            }
        }
    }

    /**
     * Reads the project LiveData's current value once without observing it, so later changes to
     * liveProjectInfo do not reach this fragment. projectInfo!! throws if the value has not been
     * set yet.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getController().setEnabled(false)
        // Scoping the ViewModel to the activity gives this fragment the same EditorModel instance
        // as the rest of EditorActivity.
        projectInfo = ViewModelProvider(requireActivity())[EditorModel::class.java]
            .liveProjectInfo
            .value
        setHasOptionsMenu(true)
        appConfig = projectInfo!!.appConfig
        editorActivity.supportActionBar!!.setSubtitle(R.string.manifest)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.editor_manifest_menu, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_app_config_editor, container, false)
    }

    /**
     * Persists the config when the fragment is destroyed. Text typed into the fields is included
     * only if Save copied it in; a theme change is always included because the dialog writes it
     * straight into appConfig.
     */
    override fun onDestroy() {
        super.onDestroy()
        saveConfigFile()
    }

    /**
     * The super result is returned even after Save is handled, so the menu item is not reported as
     * consumed here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // A bad version code is reported instead of the success toast.
            R.id.save -> try {
                saveToAppConfig()
                ToastUtil.showRes(requireActivity(), R.string.save_success)
            } catch (e: NumberFormatException) {
                ToastUtil.show(requireContext(), e.toString())
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    /**
     * A null argument is ignored, so a file already set cannot be cleared through this setter.
     */
    fun setConfigFile(file: File?) {
        if (file != null) configFile = file
    }

    /**
     * Ignores null in the same way as setConfigFile.
     */
    fun setThemeDir(dir: File?) {
        if (dir != null) themeDir = dir
    }

    /**
     * Accepts a file by a case-sensitive suffix match on THEME_EXTENSION and ignores the directory
     * argument.
     */
    private object ThemeFileFilter : FilenameFilter {
        override fun accept(dir: File?, name: String): Boolean {
            return name.endsWith(EditorConfig.THEME_EXTENSION)
        }
    }

    /**
     * These views stay null until initViews binds them; populateFields and saveToAppConfig use
     * them with !!.
     */
    private var appNameEdit: EditText? = null
    private var packageNameEdit: EditText? = null
    private var versionCodeEdit: EditText? = null
    private var versionNameEdit: EditText? = null

    private var themeSelectView: View? = null
    private var themeTextView: TextView? = null
    /**
     * Reading it before initViews throws UninitializedPropertyAccessException, and loadIcon in
     * onActivityResult relies on it having been bound.
     */
    private lateinit var iconImageView: ImageView
}
