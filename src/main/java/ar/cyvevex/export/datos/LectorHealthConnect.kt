/*
 * Reads heart-rate records from Health Connect between two instants, page by page, and flattens
 * every sample into a Lectura tagged with the package name of the app that wrote its record. The
 * loop repeats while a response carries a non-empty page token, which is passed back in the next
 * request.
 */
package ar.cyvevex.export.datos

import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import ar.cyvevex.export.core.Lectura
import java.time.Instant

/**
 * Lector contra Health Connect: lee HeartRateRecords.
 */
class LectorHealthConnect(private val client: HealthConnectClient) {

    /**
     * Todas las muestras de pulso de los registros en [desde, hasta].
     * Pagina hasta agotar.
     */
    suspend fun leer(desde: Instant, hasta: Instant): List<Lectura> {
        val salida = mutableListOf<Lectura>()
        var token: String? = null
        do {
            val respuesta = client.readRecords(
                ReadRecordsRequest(
                    recordType = HeartRateRecord::class,
                    timeRangeFilter = TimeRangeFilter.between(desde, hasta),
                    pageSize = 5000,
                    pageToken = token,
                )
            )
            for (registro in respuesta.records) {
                // Each sample of a record shares this origin, so one source label per record.
                val fuente = registro.metadata.dataOrigin.packageName
                for (muestra in registro.samples) {
                    salida += Lectura(muestra.time, muestra.beatsPerMinute.toInt(), fuente)
                }
            }
            // An empty token counts as null, which ends the paging loop.
            token = respuesta.pageToken?.takeIf { it.isNotEmpty() }
        } while (token != null)
        return salida
    }
}
