/*
 * Checks session splitting, the 30-day window, the 5-minute minimum, source separation, week
 * labels and file names. The lecturas helper places one reading at each listed minute after desde.
 */
package ar.cyvevex.export.core

import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Test

class SesionesTest {

    private val zona = ZoneId.of("America/Argentina/Buenos_Aires")
    private val hoy = LocalDate.of(2026, 12, 16)

    /** One reading a minute, at the given minutes after [desde]. */
    private fun lecturas(desde: LocalDateTime, minutos: List<Long>, fuente: String = "a", bpm: Int = 90) =
        minutos.map { Lectura(desde.plusMinutes(it).atZone(zona).toInstant(), bpm, fuente) }

    private val noche = LocalDateTime.of(2026, 12, 12, 23, 0)

    @Test
    fun unHuecoDeTreintaMinutosNoCortaYUnoMayorSi() {
        // Gaps of 10, 30, 31 and 9 minutes: only the 31-minute gap splits. The result is 0–40,
        // with 3 readings over 40 min, and 71–80, with 2 readings over 9 min. The newest session
        // comes first.
        val sesiones = Sesiones.listar(lecturas(noche, listOf(0, 10, 40, 71, 80)), hoy, zona)
        assertEquals(listOf(Duration.ofMinutes(9), Duration.ofMinutes(40)), sesiones.map { it.duracion })
        assertEquals(listOf(2, 3), sesiones.map { it.cantidad })
    }

    @Test
    fun ventanaDeTreintaDiasYMinimoDeCincoMinutos() {
        val primerDia = hoy.minusDays(29).atStartOfDay()
        // Minutes 0 and 5 on the window's first day are kept, since 5 minutes is enough. "vieja"
        // falls before that day. "corta" lasts only 4 minutes.
        val todas = lecturas(primerDia, listOf(0, 5)) +
            lecturas(primerDia, listOf(-10, -5), fuente = "vieja") +
            lecturas(noche, listOf(0, 4), fuente = "corta")
        assertEquals(listOf("a"), Sesiones.listar(todas, hoy, zona).map { it.fuente })
    }

    @Test
    fun fuentesSeparadasYLecturasEnCeroDescartadas() {
        // Zero-bpm readings are dropped, so source a jumps from minute 10 to 45 and splits. The
        // order is a 45–55, then b, then a 0–10, newest start first.
        val todas = lecturas(noche, listOf(0, 10), fuente = "a") +
            lecturas(noche, listOf(5, 25), fuente = "a", bpm = 0) +
            lecturas(noche, listOf(45, 55), fuente = "a") +
            lecturas(noche, listOf(5, 15), fuente = "b")
        val sesiones = Sesiones.listar(todas, hoy, zona)
        assertEquals(listOf("a", "b", "a"), sesiones.map { it.fuente })
        // The zero reading at minute 5 lies inside the a 0–10 session but is not returned.
        assertEquals(2, Sesiones.lecturasDe(todas, sesiones[2]).size)
    }

    @Test
    fun etiquetaSemanaCuentaDesdeLosLunes() {
        val domingo = LocalDate.of(2026, 12, 13)
        // 2026-12-13 is a Sunday. The next day, a Monday, already starts a new week.
        assertEquals("Esta semana", Sesiones.etiquetaSemana(domingo, domingo))
        assertEquals("Semana pasada", Sesiones.etiquetaSemana(domingo, domingo.plusDays(1)))
        assertEquals("Hace 3 semanas", Sesiones.etiquetaSemana(domingo.minusDays(21), domingo))
    }

    @Test
    fun nombreArchivoConLaHoraLocalDelInicio() {
        val sesion = Sesiones.listar(lecturas(noche.plusMinutes(10), listOf(0, 10)), hoy, zona).single()
        // The name uses the local start time, 23:10.
        assertEquals("cyvevex_2026-12-12_2310.csv", Sesiones.nombreArchivo(sesion, zona))
    }
}
