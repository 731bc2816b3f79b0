package com.garnora.granifysdk.serializers

class DeserializationUnsupportedException : Exception("Deserialization is not supported")
