#!/usr/bin/env python3
"""Stand-in for the Quran text API and the recitation audio CDN, on this machine.

The real services can't be reached here. This server answers the same paths from its own files:
  GET /v1/surah/N                               Arabic text   {"data": {"ayahs": [{"numberInSurah": K, "text": ...}]}}
  GET /v1/surah/N/bg.theophanov                 Bulgarian text, same shape
  GET /quran/audio-surah/128/ar.alafasy/N.mp3   placeholder audio (silence.mp3) for N in 1..114
Anything else, or a surah its data lacks, is 404. The texts come from DATA_DIR/quran_arabic.json and
DATA_DIR/quran_bulgarian.json, in the shape of the app's assets ({"data": {"surahs": [...]}}).

Usage: quran_stub_server.py [--port 8765] [--data DATA_DIR]
The app is pointed at it by the system properties quran.api.url and quran.audio.url
(http://127.0.0.1:PORT). It prints "listening on PORT" once it serves.
"""
import argparse
import json
import os
import re
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))


def load_surahs(path):
    with open(path, encoding="utf-8") as f:
        return {s["number"]: s["ayahs"] for s in json.load(f)["data"]["surahs"]}


def make_handler(arabic, bulgarian, audio):
    class Handler(BaseHTTPRequestHandler):
        def do_GET(self):
            text = re.fullmatch(r"/v1/surah/(\d+)(/bg\.theophanov)?", self.path)
            sound = re.fullmatch(r"/quran/audio-surah/128/ar\.alafasy/(\d+)\.mp3", self.path)
            if text:
                ayahs = (bulgarian if text.group(2) else arabic).get(int(text.group(1)))
                if ayahs is not None:
                    body = json.dumps({"code": 200, "data": {"ayahs": ayahs}}, ensure_ascii=False)
                    return self.answer(body.encode("utf-8"), "application/json; charset=utf-8")
            elif sound and 1 <= int(sound.group(1)) <= 114:
                return self.answer(audio, "audio/mpeg")
            self.send_error(404)

        def answer(self, body, content_type):
            self.send_response(200)
            self.send_header("Content-Type", content_type)
            self.send_header("Content-Length", str(len(body)))
            self.end_headers()
            self.wfile.write(body)

        def log_message(self, *args):
            pass

    return Handler


def main():
    parser = argparse.ArgumentParser(description="Quran text API and audio CDN stand-in")
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--data", default=os.path.join(HERE, "data"))
    args = parser.parse_args()
    arabic = load_surahs(os.path.join(args.data, "quran_arabic.json"))
    bulgarian = load_surahs(os.path.join(args.data, "quran_bulgarian.json"))
    with open(os.path.join(HERE, "silence.mp3"), "rb") as f:
        audio = f.read()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), make_handler(arabic, bulgarian, audio))
    print(f"listening on {server.server_address[1]}", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
