/*
 * Runs Bluetooth LE presence advertising as an Android service driven by intents. The companion
 * start and stop functions send a start or stop extra. onStartCommand sends a start to
 * beginAdvertising plus foreground promotion and a stop to endAdvertising plus shutdown, and it
 * stops the service on any other intent. beginAdvertising opens a GATT server with the active
 * locator's identifier and payload characteristics, then starts either an advertising set or
 * legacy advertising, depending on the device and target SDK level, and the two callback classes
 * report the results. A receiver registered in onCreate restarts advertising when Bluetooth turns
 * on and tears it down with an error when it turns off, while the gattServer field is shared by
 * these methods and by the GATT callback.
 */
package com.radiusnetworks.flybuy.sdk.presence

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.AdvertisingSetCallback
import android.bluetooth.le.AdvertisingSetParameters
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Binder
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.radiusnetworks.flybuy.sdk.logging.logd
import com.radiusnetworks.flybuy.sdk.util.hasBluetoothAdvertiseConnectPermission
import com.radiusnetworks.flybuy.sdk.util.targetSdkVersion

import kotlin.LazyThreadSafetyMode.NONE

/**
 * A [Service] that advertises the active presence locator over Bluetooth LE.
 * When the Bluetooth broadcasting starts, a [Notification] is created to
 * make the service run as a foreground service.
 * This service manages receiving state changes from the Bluetooth hardware and restoring advertising
 * when the Bluetooth hardware becomes available.
 */
internal class PresenceService : Service() {

    /**
     * Declares no members, so onBind gives clients a plain Binder with nothing to call on it.
     */
    inner class LocalBinder : Binder()

    private val binder: IBinder = LocalBinder()

    /**
     * lazy(NONE) does no locking, so the first access must not race across threads. The callers
     * here are onStartCommand, the state receiver and endAdvertising.
     */
    private val bluetoothManager: BluetoothManager by lazy(NONE) {
        getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    }

    private val bluetoothAdapter: BluetoothAdapter by lazy(NONE) {
        bluetoothManager.adapter
    }

    /**
     * Built on the first foreground promotion and reused afterwards, so its timestamp is the time
     * of that first start. Tapping it opens the app's launch activity with the click action set,
     * if the package has one. The stop button sends the stop command back to this service.
     */
    private val notification: Notification by lazy {
        val builder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.notification_icon)
            .setColor(ContextCompat.getColor(this, R.color.notification_color))
            .setContentTitle(getString(R.string.notification_title))
            .setContentText(getString(R.string.notification_message))
            .setStyle(
                NotificationCompat.BigTextStyle()
                .bigText(getString(R.string.notification_message))
                .setBigContentTitle(getString(R.string.notification_title))
            )
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setWhen(System.currentTimeMillis())
        packageManager.getLaunchIntentForPackage(applicationContext.packageName)?.let { notificationIntent ->
            notificationIntent.action = PresenceNotificationActions.getClickAction()
            // FLAG_IMMUTABLE exists only from API 23 (M), so older devices get just
            // FLAG_UPDATE_CURRENT. That flag refreshes the extras of an existing PendingIntent
            // with request code 0.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent, (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0) or PendingIntent.FLAG_UPDATE_CURRENT))
        }

        builder.addAction(
            R.drawable.notification_stop_icon,
            applicationContext.getString(R.string.notification_stop_title),
            createStopPendingIntent(this)
        )
        builder.build()
    }

    /**
     * A [BroadcastReceiver] implementation that catches Bluetooth broadcasts notifying of changes
     * in state to the adapter and restarts advertising once Bluetooth is on and notifies the
     * [PresenceManager] of an error once Bluetooth is turned off.
     */
    private val stateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                // Only STATE_ON and STATE_OFF are handled; intermediate states such as turning on
                // or turning off match no branch and are ignored.
                when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 10)) {
                    BluetoothAdapter.STATE_ON -> {
                        // Rebuilds the GATT server and restarts advertising for whichever locator
                        // is active at that moment.
                        beginAdvertising()
                    }

                    BluetoothAdapter.STATE_OFF -> {
                        // Releases the GATT server and stops the advertiser before reporting
                        // BLUETOOTH_IS_DISABLED. The service keeps running with the receiver
                        // registered, so a later STATE_ON starts advertising again.
                        endAdvertising()
                        PresenceManager.getInstance().notifyError(PresenceError(PresenceErrorType.BLUETOOTH_IS_DISABLED))
                    }
                }
            }
        }
    }

    /**
     * One instance per service, because the advertiser identifies a running advertisement by its
     * callback and stopAdvertising in endAdvertising must receive the same object.
     */
    private val advertiseCallback: AdvertiseCallback by lazy {
        AdvertiseCallbackImpl()
    }

    /**
     * Kept as a single instance for the same reason: stopAdvertisingSet matches the set by this
     * callback object.
     */
    private val advertisingSetCallback: AdvertisingSetCallback by lazy {
        AdvertisingSetCallbackImpl()
    }

    /**
     * Replaced on every beginAdvertising that finds an active locator and set to null by
     * endAdvertising. The callback below answers through whichever server is current.
     */
    private var gattServer: BluetoothGattServer? = null

    private val gattServerCallback = object: BluetoothGattServerCallback() {
        @SuppressLint("MissingPermission")
        override fun onCharacteristicReadRequest(
            device: BluetoothDevice,
            requestId: Int,
            offset: Int,
            characteristic: BluetoothGattCharacteristic
        ) {
            // UUIDs are compared with the locator that is active at request time. When no locator
            // is active, no branch matches and the request goes to the default handler.
            when (characteristic.uuid) {
                PresenceManager.getInstance().active?.identifierCharUUID -> {
                    // Sends the locator's own advertisingBytes, not this service's battery-encoded
                    // property, in full with response offset 0. When they are null, no response is
                    // sent.
                    PresenceManager.getInstance().active?.advertisingBytes
                        ?.let {
                            gattServer?.sendResponse(
                                device,
                                requestId,
                                BluetoothGatt.GATT_SUCCESS,
                                0,
                                it
                            )
                        }
                }
                PresenceManager.getInstance().active?.payloadCharUUID -> {
                    // The payload string is converted with toByteArray and sent in full with
                    // response offset 0.
                    PresenceManager.getInstance().active?.payload
                        ?.toByteArray()
                        ?.let {
                            gattServer?.sendResponse(
                                device,
                                requestId,
                                BluetoothGatt.GATT_SUCCESS,
                                0,
                                it
                            )
                        }
                }
                else -> {
                    super.onCharacteristicReadRequest(device, requestId, offset, characteristic)
                }
            }
        }

        @SuppressLint("MissingPermission")
        override fun onCharacteristicWriteRequest(
            device: BluetoothDevice,
            requestId: Int,
            characteristic: BluetoothGattCharacteristic,
            preparedWrite: Boolean,
            responseNeeded: Boolean,
            offset: Int,
            value: ByteArray
        ) {
            when (characteristic.uuid) {
                PresenceManager.getInstance().active?.identifierCharUUID -> {
                    // A single byte 1 is the acknowledgement for writes to the identifier
                    // characteristic, and it is sent only when the client asked for a response.
                    val response = byteArrayOf(1.toByte())
                    if (responseNeeded) {
                        gattServer?.sendResponse(
                            device,
                            requestId,
                            BluetoothGatt.GATT_SUCCESS,
                            0,
                            response
                        )
                        logd(this, true, "Write value is sent")
                    }
                    logd(this, true, "Write value is: ${String(value)}")
                    // Only one-byte writes count as events, and that byte goes to notifyEvent.
                    // Writes of any other length are only logged.
                    if (value.size == 1) {
                        PresenceManager.getInstance().notifyEvent(value[0])
                    }
                }
                else -> {
                    super.onCharacteristicWriteRequest(
                        device,
                        requestId,
                        characteristic,
                        preparedWrite,
                        responseNeeded,
                        offset,
                        value
                    )
                }
            }
        }

        override fun onConnectionStateChange(device: BluetoothDevice, status: Int, newState: Int) {
            super.onConnectionStateChange(device, status, newState)
            logd(this, true, "new state = $newState")
        }
        override fun onServiceAdded(status: Int, service: BluetoothGattService) {
            logd(this, true, "Service has started")
        }
    }

    override fun onCreate() {
        super.onCreate()
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).also { notificationManager ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && targetSdkVersion(
                    this
                ) >= Build.VERSION_CODES.O
            ) {
                notificationManager.createNotificationChannel(
                    NotificationChannel(
                        NOTIFICATION_CHANNEL_ID,
                        getString(R.string.notification_channel),
                        NotificationManager.IMPORTANCE_LOW
                    ).apply {
                        setShowBadge(false)
                    })
            }
        }
        // Stays registered for the whole life of the service, until onDestroy, so Bluetooth
        // toggles are followed even between commands.
        registerReceiver(stateReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when {
            // The stop extra is checked first, so an intent carrying both extras stops
            // advertising. An intent with neither extra, or a null intent, stops the service.
            intent?.getBooleanExtra(EXTRA_STOP_ADVERTISING, false) == true -> {
                endAdvertising()
                stopPresence()
            }
            intent?.getBooleanExtra(EXTRA_START_ADVERTISING, false) == true -> {
                beginAdvertising()
                startForegroundNotification()
            }
            else -> stopSelf()
        }
        // With START_NOT_STICKY the system does not recreate the service after its process is
        // killed, so advertising resumes only after a new start call.
        return Service.START_NOT_STICKY
    }

    /**
     * Promotes the service to a foreground service showing the presence notification.
     */
    private fun startForegroundNotification() {
        // The three-argument startForeground that takes a service type exists only from API 29
        // (Q). The two-argument form is used if the device or the app's target SDK, read both from
        // applicationInfo and from the helper, is below Q.
        if ((
                applicationContext.applicationInfo.targetSdkVersion < Build.VERSION_CODES.Q ||
                Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
                targetSdkVersion(this) < Build.VERSION_CODES.Q
            )
        ) {
            startForeground(
                NOTIFICATION_ID,
                notification
            )
        } else {
            startForeground(
                NOTIFICATION_ID,
                notification,
                0
            )
        }
    }


    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    override fun onDestroy() {
        try {
            // unregisterReceiver throws if the receiver is not registered. Every exception is
            // caught here, so teardown still reaches super.onDestroy.
            unregisterReceiver(stateReceiver)
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

    /**
     * Check the [BatteryManager] for the current battery level.
     */
    private fun batteryLevel(): Int {
        // The branch is chosen by the app's target SDK. The fallback reads the sticky
        // ACTION_BATTERY_CHANGED intent, since a null receiver only fetches it, and scales level
        // over scale to a percentage: level 45 and scale 50 give 90. When there is no sticky
        // intent, it returns 100.
        return if (targetSdkVersion(this) >= Build.VERSION_CODES.LOLLIPOP) {
            val batteryManager =
                this.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
            batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        } else {
            registerReceiver(
                null,
                IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            )?.let { intent ->
                (intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1).toDouble() / intent.getIntExtra(
                    BatteryManager.EXTRA_SCALE,
                    -1
                ) * 100).toInt()
            } ?: 100
        }
    }

    /**
     * The data of the active locator, encoded together with the current battery level,
     * or null when no locator is active. This is used in the advertising data field.
     */
    private val advertisingBytes: ByteArray?
        get() = PresenceManager.getInstance().active?.let { generateData(it, batteryLevel()) }

    /**
     * Sets up the [BluetoothGattServer] with the characteristics of the active locator and
     * starts advertising.
     */
    @SuppressLint("MissingPermission")
    private fun beginAdvertising() {
        // Without an active locator the GATT setup is skipped, but advertising below still starts,
        // with no manufacturer data.
        PresenceManager.getInstance().active?.let { notice ->
            this.gattServer?.close()
            // The previous server is closed first, so only one server is open at a time.
            // openGattServer can return null, in which case the service is built but never added.
            val gattServer = bluetoothManager.openGattServer(this, gattServerCallback)
            gattServer?.clearServices()
            // One primary service: the identifier characteristic is readable and writable, since
            // writes carry event bytes, and the payload characteristic is read-only.
            BluetoothGattService(notice.gattUUID, BluetoothGattService.SERVICE_TYPE_PRIMARY)
                .apply {
                    addCharacteristic(
                        BluetoothGattCharacteristic(
                            notice.identifierCharUUID,
                            BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_WRITE,
                            BluetoothGattCharacteristic.PERMISSION_WRITE or BluetoothGattCharacteristic.PERMISSION_READ
                        )
                    )
                    addCharacteristic(
                        BluetoothGattCharacteristic(
                            notice.payloadCharUUID,
                            BluetoothGattCharacteristic.PROPERTY_READ,
                            BluetoothGattCharacteristic.PERMISSION_READ
                        )
                    )
                    gattServer?.addService(this)
                }
            // Stored only after the service is added, so the callback's sendResponse calls go
            // through this new server.
            this.gattServer = gattServer
        }

        // When the adapter is off, only an error is reported; the receiver's STATE_ON branch calls
        // this method again later.
        if (!bluetoothAdapter.isEnabled) {
            logd(this, false, "Attempted to start locator while BLE is off.")
            PresenceManager.getInstance().notifyError(PresenceError(PresenceErrorType.BLUETOOTH_IS_DISABLED))
        } else if (bluetoothAdapter.isMultipleAdvertisementSupported) {
            logd(this, false, "starting connectable")
            val data = AdvertiseData.Builder()
                .setIncludeTxPowerLevel(false)
                // Use Android's 0xFF type for Manufacturer Specific Data fields
                .apply {
                    // The property rebuilds the bytes, including the current battery level, on
                    // every read. A copy goes into the manufacturer-specific data under
                    // MANUFACTURER_ID.
                    advertisingBytes?.let { addManufacturerData(MANUFACTURER_ID, it.copyOf()) }
                }
                .build()
            val scanResponse = AdvertiseData.Builder()
                .setIncludeDeviceName(false)
                .build()
            // Advertising sets need API 26 on both the device and the target SDK. Legacy mode
            // keeps the legacy packet format, and the advertisement is connectable and scannable
            // so that centrals can reach the GATT server. A duration of 0 and a maximum event
            // count of 0 keep it running until it is stopped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && targetSdkVersion(this) >= Build.VERSION_CODES.O) {
                AdvertisingSetParameters
                    .Builder()
                    .setLegacyMode(true)
                    .setIncludeTxPower(false)
                    .setConnectable(true)
                    .setScannable(true)
                    .setTxPowerLevel(AdvertisingSetParameters.TX_POWER_HIGH)
                    .setInterval(AdvertisingSetParameters.INTERVAL_LOW)
                    .build()
                    .let { params ->
                        bluetoothAdapter.bluetoothLeAdvertiser?.startAdvertisingSet(params, data, scanResponse, null, null, 0, 0, advertisingSetCallback)
                        }
            } else {
                // Below that level, the older API is used with low latency and high power to
                // mirror the set parameters. If the advertiser is null, no call is made and no
                // callback follows.
                AdvertiseSettings
                    .Builder()
                    .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                    .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                    .setConnectable(true)
                    .build()
                    .let { settings ->
                        bluetoothAdapter.bluetoothLeAdvertiser?.startAdvertising(settings, data, scanResponse, advertiseCallback)
                    }
            }
        } else {
            logd(this, false, "could not start connectable")
            // Without multiple-advertisement support the device cannot act as a peripheral here,
            // so BLE_UNSUPPORTED is reported instead.
            PresenceManager.getInstance().notifyError(PresenceError(PresenceErrorType.BLE_UNSUPPORTED))
        }
    }

    /**
     * Stops the service and tells the [PresenceManager] that presence has stopped.
     */
    private fun stopPresence() {
        logd(this, false, "Stopping presence service...")
        // Passing true also removes the notification. The stop is reported only after the service
        // has asked to stop itself.
        stopForeground(true)
        stopSelf()
        PresenceManager.getInstance().notifyStopped()
    }
    /**
     * Closes the GATT server and stops the advertising.
     */
    @SuppressLint("MissingPermission")
    private fun endAdvertising() {
        // The server is emptied, closed and forgotten before the advertiser stops. The version
        // check repeats the one in beginAdvertising, so each advertisement is stopped through the
        // same API family that started it.
        gattServer?.clearServices()
        gattServer?.close()
        gattServer = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && targetSdkVersion(this) >= Build.VERSION_CODES.O) {
            bluetoothAdapter.bluetoothLeAdvertiser?.stopAdvertisingSet(advertisingSetCallback)
        } else {
            bluetoothAdapter.bluetoothLeAdvertiser?.stopAdvertising(advertiseCallback)
        }
    }

    companion object {
        private const val NOTIFICATION_CHANNEL_ID = "notification_channel_flybuy_presence"
        private const val NOTIFICATION_ID = 1
        private const val EXTRA_START_ADVERTISING = "extra_presence_service_start_advertising"
        private const val EXTRA_STOP_ADVERTISING = "extra_presence_service_stop_advertising"
        /**
         * Company identifier under which the advertising bytes are placed in the
         * manufacturer-specific data field.
         */
        private const val MANUFACTURER_ID = 280

        /**
         * Prepares a [PendingIntent] that will send a command to the [PresenceService]
         * to stop advertising. It is used by the stop action of the service's [Notification].
         */
        private fun createStopPendingIntent(context: Context): PendingIntent {
            // The component and request code 0 are fixed, so repeated calls match the same
            // PendingIntent. Extras do not take part in that match.
            val intent = Intent(context, PresenceService::class.java)
                .apply {
                    putExtra(EXTRA_STOP_ADVERTISING, true)
                }
            val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.FLAG_IMMUTABLE
            } else {
                0
            }
            return PendingIntent.getService(context, 0, intent, flags)
        }

        /**
         * Tells the service to start advertising.
         * You must provide the [Context] to prepare the [Intent].
         */
        fun start(context: Context) {
            // Without advertise and connect permission, no intent is sent and the error is
            // reported directly, so the service never starts without it.
            if (hasBluetoothAdvertiseConnectPermission(context)) {
                val intent = Intent(context, PresenceService::class.java).apply {
                    putExtra(EXTRA_START_ADVERTISING, true)
                }
                // onStartCommand receives this, begins advertising and promotes the service to the
                // foreground.
                context.startService(intent)
            } else {
                PresenceManager.getInstance().notifyError(PresenceError(PresenceErrorType.BLUETOOTH_INSUFFICIENT_PERMISSION))
            }

        }

        /**
         * Tells the service to stop advertising.
         * You must provide the [Context] to prepare the [Intent].
         */
        fun stop(context: Context) {
            val intent = Intent(context, PresenceService::class.java).apply {
                putExtra(EXTRA_STOP_ADVERTISING, true)
            }
            // If the service is not running, this creates it just to handle the stop. It then ends
            // advertising, reports the stop and shuts down again.
            context.startService(intent)
        }
    }
}
