package ar.cyvevex.export.core

import java.time.DayOfWeek
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.time.temporal.TemporalAdjusters

/**
 * Reconstrucción de sesiones desde lecturas.
 * PURA: no Android, no Health Connect.
 */
object Sesiones {

    /** Silencio mínimo para separar dos sesiones. */
    val HUECO_SESION: Duration = Duration.ofMinutes(30)

    /** Mínimo por defecto para aparecer en el listado. */
    val DURACION_MINIMA_LISTADA: Duration = Duration.ofMinutes(5)

    /** Ventana en días hacia atrás del listado. */
    const val DIAS_ATRAS = 30

    /** Descarta muestras inválidas (bpm 0) antes de agrupar. */
    private fun validas(lecturas: List<Lectura>) =
        lecturas.filter { it.bpm > 0 }

    /**
     * Secuencia ordenada → sesiones. Hueco > 30 min cierra la sesión y abre otra.
     * Una fuente por vez: fuentes distintas se procesan por separado.
     */
    internal fun agrupar(lecturas: List<Lectura>): List<List<Lectura>> {
        // An empty input yields no sessions. This also lets the code below rely on first()
        // existing.
        if (lecturas.isEmpty()) return emptyList()
        // The gap test compares each reading with the previous one, so it needs ascending time
        // order.
        val orden = lecturas.sortedBy { it.instante }
        val grupos = mutableListOf<List<Lectura>>()
        var actual = mutableListOf(orden.first())
        for (l in orden.drop(1)) {
            // The gap is measured from the last reading kept, not from the session start. It must
            // be strictly over 30 min, so a gap of exactly 30 min keeps one session.
            if (Duration.between(actual.last().instante, l.instante) > HUECO_SESION) {
                grupos += actual
                actual = mutableListOf()
            }
            actual += l
        }
        grupos += actual
        return grupos
    }

    /**
     * Sesiones recientes (últimos 30 días por fecha de inicio), una por
     * (fuente, grupo por hueco), con duración ≥ [duracionMinima],
     * ordenadas por inicio descendente.
     */
    fun listar(
        todas: List<Lectura>,
        hoy: LocalDate,
        zona: ZoneId,
        duracionMinima: Duration = DURACION_MINIMA_LISTADA,
    ): List<Sesion> {
        // Subtracting 29 makes today one of the 30 days. The window opens at local midnight in
        // [zona].
        val desde = hoy.minusDays((DIAS_ATRAS - 1).toLong())
            .atStartOfDay(zona).toInstant()

        // bpm 0 readings are dropped before grouping, so they never bridge a gap. Grouping by
        // source keeps two devices that recorded the same workout as two sessions.
        return validas(todas)
            .groupBy { it.fuente }
            .flatMap { (fuente, lecturasFuente) ->
                agrupar(lecturasFuente).map { grupo ->
                    val inicio = grupo.first().instante
                    // The group is sorted, so last() is the latest reading. A session that starts
                    // before [desde] is dropped whole, not trimmed.
                    val fin = grupo.last().instante
                    Sesion(
                        inicio = inicio,
                        fin = fin,
                        fuente = fuente,
                        cantidad = grupo.size,
                        promedio = grupo.map { it.bpm }.average()
                            .let { Math.round(it).toInt() },
                        maximo = grupo.maxOf { it.bpm },
                        posibleFiesta = Fiestas.esPosibleFiesta(inicio, fin, zona),
                    )
                }
            }
            .filter { it.duracion >= duracionMinima && !it.inicio.isBefore(desde) }
            .sortedByDescending { it.inicio }
    }

    /**
     * Lecturas de una sesión para exportar: misma fuente, intervalo cerrado
     * [inicio, fin].
     */
    fun lecturasDe(todas: List<Lectura>, sesion: Sesion): List<Lectura> =
        validas(todas)
            .filter {
                // This filter matches listar: same source, bpm above 0, and both ends included, so
                // the export holds the readings the list counted.
                it.fuente == sesion.fuente &&
                    !it.instante.isBefore(sesion.inicio) &&
                    !it.instante.isAfter(sesion.fin)
            }

    /** Etiqueta del encabezado: "Esta semana", "Semana pasada", "Hace N semanas". */
    fun etiquetaSemana(fecha: LocalDate, hoy: LocalDate): String {
        fun lunes(d: LocalDate) = d.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
        // Both dates are moved back to their Monday. A Sunday and the next Monday therefore count
        // as 1 week apart, even though they are one day apart.
        val semanas = ChronoUnit.WEEKS.between(lunes(fecha), lunes(hoy)).toInt()
        return when (semanas) {
            0 -> "Esta semana"
            1 -> "Semana pasada"
            else -> "Hace $semanas semanas"
        }
    }

    private val FORMATO_HORA_ARCHIVO = DateTimeFormatter.ofPattern("HHmm")

    /** "cyvevex_AAAA-MM-DD_HHmm.csv" (hora local del primer registro). */
    fun nombreArchivo(sesion: Sesion, zona: ZoneId): String {
        // Only the minute of the local start goes into the name. Two sources whose sessions start
        // in the same minute get the same file name.
        val z = sesion.inicio.atZone(zona)
        return "cyvevex_${z.toLocalDate()}_${z.format(FORMATO_HORA_ARCHIVO)}.csv"
    }
}
