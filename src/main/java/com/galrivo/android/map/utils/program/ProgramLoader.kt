/*
 * Builds a GL program from a pair of shader resources and checks a program id.
 */
package com.galrivo.android.map.utils.program

interface ProgramLoader {
    /**
     * Returns the GL program id, or 0 when the program can't be built.
     */
    fun compileProgram(vertexShaderResId: Int, fragmentShaderResId: Int): Int

    fun isProgramValid(programObjectId: Int): Boolean
}
