package com.alneto.app

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

suspend fun deleteCommentRequest(commentId: Int) = withContext(Dispatchers.IO) {
    val req = Request.Builder()
        .url("${Api.BASE_URL}/api/comments/item/$commentId")
        .delete()
        .build()
    Api.client.newCall(req).execute().use { resp ->
        if (resp.code == 401) throw IOException("not_authenticated")
        if (!resp.isSuccessful) throw IOException("Ошибка сервера: ${resp.code}")
    }
}
