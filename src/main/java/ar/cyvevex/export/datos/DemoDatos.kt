package ar.cyvevex.export.datos

import ar.cyvevex.export.core.Lectura
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId

/**
 * Lecturas de mentira repartidas en varios días.
 * Los tramos van contra la fecha actual, así caen siempre en las
 * semanas recientes.
 */
object DemoDatos {

    /**
     * Package names are used as the source, the same form Health Connect gives in
     * dataOrigin.packageName.
     */
    private const val MI_FITNESS = "com.xiaomi.wearable"
    private const val SAMSUNG = "com.samsung.android.shealth"

    /** Una lectura por minuto entre [desde] y [hasta], ondulante para que
     *  min/prom/máx tengan sentido. [diasSiguiente] permite tramos que
     *  cruzan medianoche (el hueco de 30 min no los parte). */
    private fun tramo(
        zona: ZoneId,
        dia: LocalDate,
        desde: String,
        hasta: String,
        base: Int,
        amplitud: Int,
        fuente: String,
        diasSiguiente: Long = 0,
    ): List<Lectura> {
        val inicio = LocalDateTime.of(dia, LocalTime.parse(desde))
            .atZone(zona).toInstant()
        val fin = LocalDateTime.of(dia.plusDays(diasSiguiente), LocalTime.parse(hasta))
            .atZone(zona).toInstant()
        // There is one reading every 60 s, with both ends included. If [hasta] falls before
        // [desde] on the same day, the list is empty.
        return generateSequence(inicio) { it.plusSeconds(60) }
            .takeWhile { !it.isAfter(fin) }
            .mapIndexed { i, instante ->
                Lectura(
                    instante = instante,
                    bpm = (base + amplitud * kotlin.math.sin(i / 6.0) + (i * 7) % 9 - 4).toInt(),
                    fuente = fuente,
                )
            }
            .toList()
    }

    /**
     * Tramos de hace 2, 4, 6 y 8 días (el de hace 4 días, desde dos fuentes).
     * [larga] agrega tramos de hace 10, 13, 17 y 24 días, uno de ellos
     * nocturno que cruza medianoche.
     */
    fun lecturas(zona: ZoneId, larga: Boolean = false): List<Lectura> {
        val hoy = LocalDate.now(zona)
        // Both sources on day 4 cover the same time span. This yields two separate sessions with
        // the same file name.
        return tramo(zona, hoy.minusDays(2), "01:24", "07:57", 104, 22, MI_FITNESS) +
            tramo(zona, hoy.minusDays(4), "16:59", "18:51", 140, 25, MI_FITNESS) +
            tramo(zona, hoy.minusDays(4), "16:59", "18:51", 138, 24, SAMSUNG) +
            tramo(zona, hoy.minusDays(6), "16:13", "17:02", 104, 20, MI_FITNESS) +
            tramo(zona, hoy.minusDays(8), "17:31", "19:01", 134, 22, MI_FITNESS) +
            if (larga) {
                // All extra sections fall inside the 30-day window. The day-13 section ends at
                // 05:20 on the next day.
                tramo(zona, hoy.minusDays(10), "19:00", "20:10", 120, 18, MI_FITNESS) +
                    tramo(zona, hoy.minusDays(13), "23:10", "05:20", 100, 20, MI_FITNESS, 1) +
                    tramo(zona, hoy.minusDays(17), "18:00", "19:00", 128, 20, MI_FITNESS) +
                    tramo(zona, hoy.minusDays(24), "16:30", "18:05", 132, 22, MI_FITNESS)
            } else {
                emptyList()
            }
    }
}
