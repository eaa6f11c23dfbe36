package com.ellanix

import com.ellanix.stubs.StubServer
import com.ellanix.workon_worker_new1.isValidBirthDate
import java.io.File
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** A second server stand-in whose data file announces [version] as the newest app version. */
fun stubServerWithVersion(version: String): StubServer {
    // The copy is removed only when the JVM exits, not by StubServer.stop, so each call leaves one
    // file until the run ends.
    val data = File.createTempFile("server-data", ".json").apply { deleteOnExit() }
    // String.replace matches only the exact text with one space after the colon; if the data file
    // is formatted differently, nothing is replaced and the server keeps the file's own version.
    data.writeText(File("stubs/server-data.json").readText().replace("\"version\": \"1.0.0\"", "\"version\": \"$version\""))
    // start binds port 0, so the server gets a free port, and baseUrl is only set once start
    // returns.
    return StubServer(data).also { it.start() }
}

class LoginAndVersionRulesTest {
    @Test fun loginChecksAcceptAndRejectAtTheirEdges() {
        assertTrue(LoginCheckUtil.isValidLastFourDigits("1234"))
        // Each input is also the assertion message, so a failure names it: three digits, five
        // digits and a letter are all refused.
        listOf("123", "12345", "12a4").forEach { assertFalse(it, LoginCheckUtil.isValidLastFourDigits(it)) }
        assertTrue(LoginCheckUtil.isValidKoreanOrEnglishOrNumberOnly("김철수Kim2"))
        // The empty string, an inner space, a symbol and a lone jamo that is not a full syllable
        // must all be refused.
        listOf("", "김 철수", "김@", "ㄱ").forEach { assertFalse(it, LoginCheckUtil.isValidKoreanOrEnglishOrNumberOnly(it)) }
        // Both 10 and 11 digit numbers are accepted, and so are the prefixes 011 and 019 as well
        // as 010.
        listOf("0101234567", "01012345678", "0119876543", "01912345678").forEach {
            assertTrue(it, LoginCheckUtil.isValidKoreanMobileNumberOnlyDigits(it))
        }
        // Refused: 9 and 12 digits, the prefix 012, a 020 landline-style prefix, and hyphens,
        // since only digits may be given.
        listOf("010123456", "010123456789", "0121234567", "02012345678", "010-1234-5678").forEach {
            assertFalse(it, LoginCheckUtil.isValidKoreanMobileNumberOnlyDigits(it))
        }
        assertTrue(LoginCheckUtil.isValidResidentIdPrefix("900101"))
        // A 13th month makes the prefix invalid.
        assertFalse(LoginCheckUtil.isValidResidentIdPrefix("901301"))
    }

    @Test fun birthDatesRejectImpossibleDays() {
        // "00" is 2000, a leap year (1900 is not). The split at 25 itself cannot show: 19yy and 20yy
        // share their leap years for every other yy, and future dates are not refused.
        listOf("000229", "240229", "991231").forEach { assertTrue(it, isValidBirthDate(it)) }
        // Refused: 29 February in 2001 and 2025, 30 February, 31 April, month 13, day 00, five and
        // seven characters, and a letter o in place of a zero.
        listOf("010229", "250229", "900230", "900431", "901301", "900100", "90010", "9001011", "9o0101")
            .forEach { assertFalse(it, isValidBirthDate(it)) }
    }

    @Test fun versionCheckGivesItsFourResults() = runBlocking {
        val newer = stubServerWithVersion("1.0.10")
        val empty = stubServerWithVersion("")
        // Opening a socket on port 0 and closing it at once yields a port that nothing listens on,
        // so the last call fails to connect and must give Error.
        val closedPort = ServerSocket(0).use { it.localPort }
        // Retrofit needs a base URL ending in "/", which StubServer.baseUrl always has.
        fun checker(url: String) = VersionChecker(Retrofit.Builder().baseUrl(url)
            .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService::class.java))
        try {
            val c = checker(newer.baseUrl)
            // Parts compare as numbers: 1.0.9 < 1.0.10; a missing part counts as 0.
            assertEquals(VersionChecker.VersionCheckResult.UpdateRequired, c.check("1.0.9", "AOS", "worker"))
            assertEquals(VersionChecker.VersionCheckResult.Success, c.check("1.0.10.0", "AOS", "worker"))
            assertEquals(VersionChecker.VersionCheckResult.Success, c.check("1.1", "AOS", "worker"))
            assertEquals(VersionChecker.VersionCheckResult.Error("해당 OS/구분의 버전 정보가 없습니다."), c.check("1.0.0", "IOS", "worker"))
            assertEquals(VersionChecker.VersionCheckResult.Error("HTTP 404"), checker(newer.baseUrl + "none/").check("1.0.0", "AOS", "worker"))
            // This server announces an empty version, which the checker maps to NoData rather than
            // to a comparison.
            assertEquals(VersionChecker.VersionCheckResult.NoData, checker(empty.baseUrl).check("1.0.0", "AOS", "worker"))
            assertTrue(checker("http://127.0.0.1:$closedPort/").check("1.0.0", "AOS", "worker") is VersionChecker.VersionCheckResult.Error)
        } finally {
            // Stopping frees both ports and thread pools even when an assertion above fails.
            newer.stop(); empty.stop()
        }
    }
}
