package ar.cyvevex.export.core

import java.time.Duration
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId

/**
 * Detector de posibles fiestas (`minutosNocturnos` y `esPosibleFiesta`).
 *
 * Solo MARCA candidatos: nunca asegura que hubo fiesta.
 */
object Fiestas {

    val DURACION_MINIMA: Duration = Duration.ofHours(3)
    const val MINUTOS_NOCTURNOS_MINIMOS = 90L

    /** Madrugada = entre las 22:00 y las 06:00. */
    val NOCHE_DESDE: LocalTime = LocalTime.of(22, 0)
    val NOCHE_HASTA: LocalTime = LocalTime.of(6, 0)

    /**
     * Minutos de un bloque que cayeron dentro de la franja nocturna
     * (22:00–06:00). Se recorre día por día y se intersecan los tramos.
     */
    fun minutosNocturnos(inicio: Instant, fin: Instant, zona: ZoneId): Long {
        // An empty or reversed block always counts zero night minutes.
        if (!fin.isAfter(inicio)) return 0
        var total = 0L
        // Un día antes para no perder el tramo nocturno que arranca el día previo.
        var dia = inicio.atZone(zona).toLocalDate().minusDays(1)
        val ultimo = fin.atZone(zona).toLocalDate()

        // Each day owns the window from its 22:00 to 06:00 of the next day. The last day is
        // included so that a block ending after 22:00 still counts.
        while (!dia.isAfter(ultimo)) {
            val noche = dia.atTime(NOCHE_DESDE).atZone(zona).toInstant()
            val madrugada = dia.plusDays(1).atTime(NOCHE_HASTA).atZone(zona).toInstant()
            val solapInicio = maxOf(inicio, noche)
            val solapFin = minOf(fin, madrugada)
            if (solapFin.isAfter(solapInicio)) {
                // Minutes are truncated per window, so partial minutes are lost separately in each
                // night.
                total += Duration.between(solapInicio, solapFin).toMinutes()
            }
            dia = dia.plusDays(1)
        }
        return total
    }

    /** true si dura al menos 3 h Y al menos 90 min caen en la madrugada. */
    fun esPosibleFiesta(inicio: Instant, fin: Instant, zona: ZoneId): Boolean =
        Duration.between(inicio, fin) >= DURACION_MINIMA &&
            minutosNocturnos(inicio, fin, zona) >= MINUTOS_NOCTURNOS_MINIMOS
}
