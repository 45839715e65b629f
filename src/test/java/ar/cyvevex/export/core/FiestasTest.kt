/*
 * Checks night minutes and the two thresholds that make a session a possible party.
 */
package ar.cyvevex.export.core

import java.time.LocalDateTime
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FiestasTest {

    private val zona = ZoneId.of("America/Argentina/Buenos_Aires")
    private fun t(dia: Int, hora: Int, minuto: Int = 0) = LocalDateTime.of(2026, 12, dia, hora, minuto).atZone(zona).toInstant()

    @Test
    fun nocheQueCruzaLaMedianoche() {
        assertEquals(180, Fiestas.minutosNocturnos(t(12, 23), t(13, 2), zona))
        // The expected values count only the time between 22:00 and 06:00: 23:00–02:00 gives 180,
        // and 21:30–07:00 gives 480.
        assertEquals(8 * 60, Fiestas.minutosNocturnos(t(12, 21, 30), t(13, 7), zona))
    }

    @Test
    fun tresHorasComoMinimo() {
        assertTrue(Fiestas.esPosibleFiesta(t(12, 22), t(13, 1), zona))
        // 2 h 59 min fails the 3-hour minimum.
        assertFalse(Fiestas.esPosibleFiesta(t(12, 22), t(13, 0, 59), zona))
    }

    @Test
    fun noventaMinutosNocturnosComoMinimo() {
        assertTrue(Fiestas.esPosibleFiesta(t(12, 19), t(12, 23, 30), zona))
        // 22:00–23:29 is 89 night minutes, one short of 90.
        assertFalse(Fiestas.esPosibleFiesta(t(12, 19), t(12, 23, 29), zona))
    }
}
