package ar.cyvevex.export.core

import java.time.Duration
import java.time.Instant

/**
 * Un bloque de uso continuo, ya segmentado y listo para elegir y exportar.
 */
data class Sesion(
    val inicio: Instant,
    val fin: Instant,

    /** Origen del bloque. */
    val fuente: String,
    val cantidad: Int,
    val promedio: Int,
    val maximo: Int,

    /** Marca de posible fiesta: dura ≥ 3 h Y ≥ 90 min de madrugada (22:00–06:00). */
    val posibleFiesta: Boolean,
) {
    /**
     * Computed on every access. It is negative if fin comes before inicio.
     */
    val duracion: Duration get() = Duration.between(inicio, fin)
}
