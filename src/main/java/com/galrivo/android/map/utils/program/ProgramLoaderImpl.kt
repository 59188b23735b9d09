/*
 * Builds OpenGL programs from pairs of shader source resources and caches their ids.
 * compileProgram first looks in programCache, which is keyed by both resource ids. Otherwise it
 * reads and compiles each shader through compileShader, then links them and stores the linked id.
 * Failures are reported by returning 0, not by throwing. All GLES20 calls act on the GL context
 * current on the calling thread.
 */
package com.galrivo.android.map.utils.program

import android.opengl.GLES20.*

import com.galrivo.android.map.MapFactory
import com.galrivo.android.map.utils.resource.ResourceReader

import java.util.concurrent.ConcurrentHashMap

/**
 * Allows loading OpenGL program form provided vertex and fragment shader source codes.
 */
internal class ProgramLoaderImpl : ProgramLoader {

    private val resourceReader: ResourceReader = MapFactory.getInstance().resourceReader
    private val programCache = ProgramCache()
    private val shaderCache = ShaderCache()

    override fun compileProgram(vertexShaderResId: Int, fragmentShaderResId: Int): Int {

        // A cached program is reused only if it still validates. Otherwise it is rebuilt, and put
        // later overwrites the stale entry.
        programCache.get(vertexShaderResId, fragmentShaderResId)?.let {
            if (isProgramValid(it)) return it
        }

        // forceNewShader is true, so the shader cache is never read here, but each freshly
        // compiled shader id is still stored.
        val vertexShader = compileShader(GL_VERTEX_SHADER, vertexShaderResId, true)
        val fragmentShader = compileShader(GL_FRAGMENT_SHADER, fragmentShaderResId, true)

        // apply yields the program id itself. The return inside the lambda leaves compileProgram
        // directly with 0.
        val programObjectId = glCreateProgram().apply {
            if (this == 0) {
                return 0
            }
            glAttachShader(this, vertexShader)
            glAttachShader(this, fragmentShader)
            glLinkProgram(this)

            val linkStatus = IntArray(1)
            glGetProgramiv(this, GL_LINK_STATUS, linkStatus, 0)

            // A program that fails to link is deleted and never cached.
            if (linkStatus[0] == 0) {
                glDeleteProgram(this)
                return 0
            }
        }

        programCache.put(vertexShaderResId, fragmentShaderResId, programObjectId)

        return programObjectId
    }

    /**
     * Validation is checked against the current GL state. A nonzero GL_VALIDATE_STATUS counts as
     * valid.
     */
    override fun isProgramValid(programObjectId: Int): Boolean {
        glValidateProgram(programObjectId)

        val intBuffer = IntArray(1)
        glGetProgramiv(programObjectId, GL_VALIDATE_STATUS, intBuffer, 0)

        return intBuffer[0] != 0
    }

    private fun compileShader(type: Int, shaderCodeResId: Int, forceNewShader: Boolean): Int {
        // With forceNewShader false, a cached id for the same type and resource is returned
        // without reading the resource.
        if (!forceNewShader) {
            shaderCache.get(type, shaderCodeResId)?.let {
                return it
            }
        }

        val code = resourceReader.readTextFileFromResource(shaderCodeResId)

        val shaderObjectId = glCreateShader(type)

        if (shaderObjectId == 0) {
            return 0
        }

        glShaderSource(shaderObjectId, code)
        glCompileShader(shaderObjectId)

        val compileStatus = IntArray(1)
        glGetShaderiv(shaderObjectId, GL_COMPILE_STATUS, compileStatus, 0)

        // A shader that fails to compile is deleted, not cached, and reported as 0.
        if (compileStatus[0] == 0) {
            glDeleteShader(shaderObjectId)

            return 0
        }

        shaderCache.put(type, shaderCodeResId, shaderObjectId)

        return shaderObjectId
    }

    /**
     * Maps a string key built from shader type and resource id to a compiled shader id. For
     * example, type 1 and resource 42 give the key "1#42".
     */
    internal class ShaderCache {
        private val map = ConcurrentHashMap<String, Int>()

        operator fun get(shaderType: Int, shaderResId: Int) = map[getKey(shaderType, shaderResId)]

        fun put(shaderType: Int, shaderResId: Int, compiledShaderId: Int) {
            map[getKey(shaderType, shaderResId)] = compiledShaderId
        }

        private fun getKey(shaderType: Int, shaderResId: Int) = "$shaderType#$shaderResId"

        /**
         * Deletes every cached GL shader before emptying the map.
         */
        fun deleteAll() {
            map.values.forEach {
                glDeleteShader(it)
            }
            map.clear()
        }
    }

    /**
     * Keys are "vertex#fragment", so the pair (1, 2) and the pair (2, 1) are separate entries.
     */
    internal class ProgramCache {
        private val map = ConcurrentHashMap<String, Int>()

        operator fun get(vertexShaderResid: Int, fragmentShaderResId: Int)
                = map[getKey(vertexShaderResid, fragmentShaderResId)]

        fun put(vertexShaderResid: Int, fragmentShaderResId: Int, compiledProgramId: Int) {
            map[getKey(vertexShaderResid, fragmentShaderResId)] = compiledProgramId
        }

        private fun getKey(vertexShaderResid: Int, fragmentShaderResId: Int)
                = "$vertexShaderResid#$fragmentShaderResId"

        /**
         * Deletes every cached GL program before emptying the map.
         */
        fun deleteAll() {
            map.values.forEach {
                glDeleteProgram(it)
            }
            map.clear()
        }
    }

    companion object {
        private val TAG = ProgramLoaderImpl::class.java.simpleName
    }
}
