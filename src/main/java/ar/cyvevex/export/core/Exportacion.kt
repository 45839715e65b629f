package ar.cyvevex.export.core

import java.time.Duration
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * El CSV tiene SOLO estas 3 columnas: date,time,heartRate. Se ordena por
 * tiempo y se COLAPSAN las lecturas en el mismo segundo, quedándose con la
 * PRIMERA vista.
 */
object Exportacion {

    const val ENCABEZADO_CSV = "date,time,heartRate"

    private val FORMATO_HORA = DateTimeFormatter.ofPattern("HH:mm:ss")

    /**
     * Ordena por tiempo, colapsa al segundo y arma el CSV con \n.
     *
     * `date` = aaaa-MM-dd y `time` = HH:mm:ss, en la zona indicada.
     */
    fun generarCsv(lecturas: List<Lectura>, zona: ZoneId): String {
        val ordenadas = lecturas.sortedBy { it.instante }
        val vistos = HashSet<Long>()
        // HashSet.add returns false for a second already seen, so after the sort the earliest
        // reading of each second is kept and later ones in that second are dropped.
        val unicas = ordenadas.filter { vistos.add(it.instante.epochSecond) }

        val filas = unicas.map { l ->
            val zdt = l.instante.atZone(zona)
            "${zdt.toLocalDate()},${zdt.format(FORMATO_HORA)},${l.bpm}"
        }
        // The output always ends in a newline, so an empty list yields just
        // "date,time,heartRate\n".
        return (listOf(ENCABEZADO_CSV) + filas).joinToString("\n") + "\n"
    }

    /**
     * Duración legible.
     * Ej: "4 h", "3 h 40 min", "45 min".
     */
    fun duracionLegible(d: Duration): String {
        val horas = d.toHours()
        // Only the remainder past whole hours is kept, so 220 minutes gives "3 h 40 min". Anything
        // under one minute gives "0 min".
        val minutos = d.toMinutes() % 60
        return when {
            horas > 0 && minutos > 0 -> "$horas h $minutos min"
            horas > 0 -> "$horas h"
            else -> "$minutos min"
        }
    }
}
