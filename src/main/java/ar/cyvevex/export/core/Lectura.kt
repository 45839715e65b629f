package ar.cyvevex.export.core

import java.time.Instant

/**
 * Una lectura cruda de frecuencia cardíaca: una muestra puntual en el tiempo,
 * con su origen ([fuente]).
 */
data class Lectura(
    val instante: Instant,
    val bpm: Int,
    val fuente: String,
)
