/*
 * Checks the CSV export and the duration text.
 */
package ar.cyvevex.export.core

import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Test

class ExportacionTest {

    @Test
    fun csvOrdenadoConLaPrimeraLecturaDeCadaSegundo() {
        val fuente = "a"
        // The readings are out of order, and two of them fall in the same second. Only the
        // earliest in that second, 110 at .100, is written. Buenos Aires is three hours behind
        // UTC, so 02:00:01Z becomes 23:00:01 the previous day.
        val lecturas = listOf(
            Lectura(Instant.parse("2026-12-13T02:00:01.900Z"), 120, fuente),
            Lectura(Instant.parse("2026-12-13T02:00:01.100Z"), 110, fuente),
            Lectura(Instant.parse("2026-12-13T01:59:59Z"), 100, fuente),
        )
        assertEquals(
            "date,time,heartRate\n2026-12-12,22:59:59,100\n2026-12-12,23:00:01,110\n",
            Exportacion.generarCsv(lecturas, ZoneId.of("America/Argentina/Buenos_Aires")),
        )
    }

    @Test
    fun duracionLegible() {
        assertEquals("4 h", Exportacion.duracionLegible(Duration.ofHours(4)))
        assertEquals("3 h 40 min", Exportacion.duracionLegible(Duration.ofMinutes(220)))
        // Leftover seconds are dropped: 45 min 59 s gives "45 min".
        assertEquals("45 min", Exportacion.duracionLegible(Duration.ofMinutes(45).plusSeconds(59)))
    }
}
