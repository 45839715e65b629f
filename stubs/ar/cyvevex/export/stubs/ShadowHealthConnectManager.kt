/*
 * Stand-in for the phone's Health Connect, for Robolectric only (tests and the start, never the
 * app). On API 34+ the real connect-client talks to the platform's HealthConnectManager, the
 * system service "healthconnect"; this shadow of it answers from the heart-rate records it was
 * given. instalar publishes the service with its records, desinstalar takes it away, conceder
 * plays the user who accepts Health Connect's permission dialog, and fallar makes the reads fail.
 */
package ar.cyvevex.export.stubs

import android.app.Application
import android.content.pm.PackageInfo
import android.health.connect.HealthConnectException
import android.health.connect.HealthConnectManager
import android.health.connect.ReadRecordsRequest
import android.health.connect.ReadRecordsRequestUsingFilters
import android.health.connect.ReadRecordsResponse
import android.health.connect.TimeInstantRangeFilter
import android.health.connect.aidl.IHealthConnectService
import android.health.connect.datatypes.DataOrigin
import android.health.connect.datatypes.HeartRateRecord
import android.health.connect.datatypes.Metadata
import android.health.connect.datatypes.Record
import android.os.OutcomeReceiver
import java.time.Instant
import java.util.concurrent.Executor
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowServiceManager

@Implements(HealthConnectManager::class, minSdk = 34)
class ShadowHealthConnectManager {

    /** Records whose start falls in the request's range, oldest first, one page at a time. */
    @Implementation
    protected fun <T : Record> readRecords(
        request: ReadRecordsRequest<T>,
        executor: Executor,
        callback: OutcomeReceiver<ReadRecordsResponse<T>, HealthConnectException>,
    ) {
        falla?.let { motivo ->
            executor.execute { callback.onError(HealthConnectException(HealthConnectException.ERROR_IO, motivo)) }
            return
        }
        val filtro = request as ReadRecordsRequestUsingFilters<T>
        val rango = filtro.timeRangeFilter as TimeInstantRangeFilter
        val todos = registros
            .filter { filtro.recordType.isInstance(it) && !it.startTime.isBefore(rango.startTime) && it.startTime.isBefore(rango.endTime) }
            .sortedBy { it.startTime }
        // The page token is the index of the next record; -1 means the first page, or no more.
        val desde = maxOf(filtro.pageToken, 0L).toInt()
        val pagina = todos.drop(desde).take(filtro.pageSize).map { filtro.recordType.cast(it) }
        val siguiente = if (desde + pagina.size < todos.size) (desde + pagina.size).toLong() else -1L
        executor.execute { callback.onResult(ReadRecordsResponse(pagina, siguiente)) }
    }

    companion object {
        private const val SERVICIO = "healthconnect"
        private val registros = mutableListOf<HeartRateRecord>()
        private var falla: String? = null

        /** Publishes Health Connect on this phone, holding just [lista]. */
        @JvmStatic
        fun instalar(lista: List<HeartRateRecord>) {
            ShadowServiceManager.addBinderService(SERVICIO, IHealthConnectService::class.java, IHealthConnectService.Default())
            ShadowServiceManager.setServiceAvailability(SERVICIO, true)
            registros.clear()
            registros += lista
            falla = null
        }

        /** A phone without Health Connect. */
        @JvmStatic
        fun desinstalar() = ShadowServiceManager.setServiceAvailability(SERVICIO, false)

        /** The user accepts [permisos] in Health Connect's dialog. */
        @JvmStatic
        fun conceder(app: Application, permisos: Set<String>) {
            val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            val pedidos = info.requestedPermissions.orEmpty()
            info.requestedPermissionsFlags = IntArray(pedidos.size) { i ->
                if (pedidos[i] in permisos) PackageInfo.REQUESTED_PERMISSION_GRANTED else 0
            }
        }

        /** Every read fails with [motivo], until null is given. */
        @JvmStatic
        fun fallar(motivo: String?) {
            falla = motivo
        }

        /** A record that holds one sample, written by the app [fuente]. */
        @JvmStatic
        fun latido(instante: Instant, bpm: Long, fuente: String): HeartRateRecord = HeartRateRecord.Builder(
            Metadata.Builder().setDataOrigin(DataOrigin.Builder().setPackageName(fuente).build()).build(),
            instante,
            instante.plusSeconds(1),
            listOf(HeartRateRecord.HeartRateSample(bpm, instante)),
        ).build()
    }
}
