#!/usr/bin/env python3
"""Stand-in for the club server the app talks to (the /user/mSystem/api/v2/user/ API), which can't
be had here.

It serves https on 127.0.0.1:443 for every host in stubs/hosts, with a certificate it makes when it
starts, and writes a truststore holding that certificate for the JVM (javax.net.ssl.trustStore).
Clubs, members, categories, programs (on days counted from today) and news come from
club_data.json beside it; logins and reservations live in the running server.

    python3 stubs/club_server.py [state-dir]    (default target/stub-server)
"""
import datetime
import json
import os
import secrets
import ssl
import subprocess
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
API = "/user/mSystem/api/v2/user/"
WEEKDAYS = "月火水木金土日"
STORE_PASSWORD = "stubserver"


def error(message):
    return {"error": {"error_msg": message}}


class ClubStore:
    def __init__(self, data, today):
        self.page_size = data["page_size"]
        self.clubs = {c["club_id"]: c for c in data["clubs"]}
        self.members = {m["login_id"]: m for m in data["members"]}
        self.programs = {}
        for p in data["programs"]:
            p = dict(p, date=today + datetime.timedelta(days=p["day"]))
            p["reserved"] = list(p.get("reserved", []))
            p["waiting"] = list(p.get("waiting", []))
            self.programs[p["program_no"]] = p
        self.news = [dict(n, date=today + datetime.timedelta(days=n["day"])) for n in data["news"]]
        self.tokens = {}
        self.lock = threading.Lock()

    # --- helpers -------------------------------------------------------------------------------

    def member(self, params):
        return self.members.get(self.tokens.get(params.get("access_token", "")))

    @staticmethod
    def date_jp(date):
        return "%d月%d日(%s)" % (date.month, date.day, WEEKDAYS[date.weekday()])

    @staticmethod
    def start(program):
        return datetime.datetime.combine(program["date"], datetime.time.fromisoformat(program["start"]))

    def club_programs(self, member):
        found = [p for p in self.programs.values() if p["club_id"] == member["club_id"]]
        return sorted(found, key=self.start)

    @staticmethod
    def kubun(program, login_id):
        if login_id in program["reserved"]:
            return "2"
        return "3" if login_id in program["waiting"] else "1"

    @staticmethod
    def capacity(program, login_id):
        room = program["capacity"] - len(program["reserved"])
        if login_id in program["waiting"]:
            return "4", program["waiting"].index(login_id) + 1
        if room <= 0:
            return "3", len(program["waiting"])
        return ("2" if room <= 3 else "1"), room

    # --- endpoints -----------------------------------------------------------------------------

    def club_list(self, params):
        keys = ("club_id", "club_name", "description", "url_official", "url_member_site",
                "club_logo", "club_logo_small")
        return 200, [{k: c[k] for k in keys} for c in self.clubs.values()]

    def login(self, params):
        member = self.members.get(params.get("login_id", ""))
        if (member is None or member["password"] != params.get("password")
                or str(member["club_id"]) != params.get("club_id")):
            return 401, error("メールアドレスまたはパスワードが正しくありません。")
        token = secrets.token_hex(16)
        self.tokens[token] = member["login_id"]
        club = self.clubs[member["club_id"]]
        return 200, {"access_token": token, "club_id": member["club_id"], "topic_name": club["topic_name"]}

    def news_list(self, params):
        today = datetime.date.today()
        club_id = params.get("club_id", "")
        items = [n for n in self.news if str(n["club_id"]) == club_id and n["date"] <= today]
        items.sort(key=lambda n: (n["date"], n["news_id"]), reverse=True)
        return 200, [{"news_id": n["news_id"], "title": n["title"],
                      "released_at": n["date"].isoformat() + " 10:00:00",
                      "released_at_jp": "%d年%d月%d日" % (n["date"].year, n["date"].month, n["date"].day),
                      "url_detail": "https://clubapp.example/news/detail/?news_id=%d" % n["news_id"]}
                     for n in items[:20]]

    def category_list(self, params):
        club = self.clubs.get(int(params["club_id"])) if params.get("club_id", "").isdigit() else None
        if club is None:
            return 404, error("クラブが見つかりません。")
        return 200, club["categories"]

    def program_list(self, params, member):
        login_id, club = member["login_id"], self.clubs[member["club_id"]]
        kubun = params.get("category_kubun", "")
        page = int(params.get("display_no") or 0)
        programs = [p for p in self.club_programs(member) if p["date"] >= datetime.date.today()]
        if kubun == "99":
            programs = [p for p in programs if self.kubun(p, login_id) != "1"]
        elif kubun:
            programs = [p for p in programs if p["category_kubun"] == kubun]
        size = self.page_size
        shown = programs[page * size:(page + 1) * size]
        result = {k: club[k] for k in ("program_schedule_url", "program_schedule_text", "program_guide_text",
                                         "topic_name")}
        result["last_data_flg"] = "0" if len(programs) > (page + 1) * size else "1"
        for p in shown:
            status, people = self.capacity(p, login_id)
            result.setdefault(p["date"].isoformat(), []).append({
                "program_date_jp": self.date_jp(p["date"]), "program_no": p["program_no"],
                "program_name": p["program_name"], "instructor_name": p["instructor_name"],
                "program_start_time": p["start"], "program_end_time": p["end"],
                "program_status": p.get("program_status", "1"), "capacity_status": status,
                "people_cnt": str(people), "mail_send_flg": p.get("mail_send_flg", "0"),
                "reservation_kubun": self.kubun(p, login_id)})
        return 200, result

    def find_program(self, params, member):
        program = self.programs.get(params.get("program_no", ""))
        return program if program is not None and program["club_id"] == member["club_id"] else None

    def program_detail(self, params, member):
        p = self.find_program(params, member)
        if p is None:
            return 404, error("プログラムが見つかりません。")
        return 200, {"program_name": p["program_name"], "instructor_name": p["instructor_name"],
                     "capacity": str(p["capacity"]), "program_date": p["date"].isoformat(),
                     "program_date_jp": self.date_jp(p["date"]), "program_start_time": p["start"],
                     "program_end_time": p["end"], "program_explanation": p.get("program_explanation", ""),
                     "program_status": p.get("program_status", "1"),
                     "reservation_kubun": self.kubun(p, member["login_id"])}

    def reservation(self, params, member):
        p, login_id = self.find_program(params, member), member["login_id"]
        if p is None:
            return 404, error("プログラムが見つかりません。")
        if p.get("program_status") == "3":
            return 200, error("このプログラムは中止になりました。")
        if self.start(p) - datetime.datetime.now() < datetime.timedelta(hours=1):
            return 200, error("予約・キャンセルは開始1時間前までです。")
        if login_id in p["reserved"]:
            p["reserved"].remove(login_id)
            if p["waiting"]:
                p["reserved"].append(p["waiting"].pop(0))
        elif login_id in p["waiting"]:
            p["waiting"].remove(login_id)
        elif len(p["reserved"]) < p["capacity"]:
            p["reserved"].append(login_id)
        else:
            p["waiting"].append(login_id)
        return 200, {}

    def program_history(self, params, member):
        today = datetime.date.today()
        past = [p for p in self.club_programs(member) if member["login_id"] in p["reserved"]
                and today - datetime.timedelta(days=365) <= p["date"] < today]
        return 200, [{"program_no": p["program_no"], "program_name": p["program_name"],
                      "program_date": p["date"].isoformat(), "program_date_jp": self.date_jp(p["date"])}
                     for p in reversed(past)]

    def member_information(self, params, member):
        return 200, {"member_point": member["member_point"], "name_last": member["name_last"],
                     "member_type": member["member_type"], "email": member["login_id"],
                     "name_first": member["name_first"], "member_id": member["member_id"]}

    def change_email(self, params, member):
        return 200, {"app_connection_id": member["app_connection_id"]}

    OPEN = {"club_list/": club_list, "auth/login/": login, "news/": news_list,
            "reservaion/category_list/": category_list}
    MEMBERS = {"reservaion/program_list/": program_list, "reservaion/program_detail/": program_detail,
               "reservaion/reservation/": reservation, "my_page/program_history/": program_history,
               "my_page/member_information/": member_information, "my_page/change_email/": change_email}

    def handle(self, path, params):
        name = path[len(API):] if path.startswith(API) else None
        with self.lock:
            if name in self.OPEN:
                return self.OPEN[name](self, params)
            if name in self.MEMBERS:
                member = self.member(params)
                if member is None:
                    return 401, error("ログインしてください。")
                return self.MEMBERS[name](self, params, member)
        return 404, error("Not found")


class Handler(BaseHTTPRequestHandler):
    club = None

    def reply(self, code, body, content_type="application/json; charset=utf-8"):
        data = body if isinstance(body, bytes) else json.dumps(body, ensure_ascii=False).encode()
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path.startswith("/logo/"):
            logo = os.path.join(HERE, "logo", os.path.basename(url.path))
            if os.path.isfile(logo):
                with open(logo, "rb") as f:
                    return self.reply(200, f.read(), "image/png")
        params = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        self.reply(*self.club.handle(url.path, params))

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode()
        if self.headers.get("Content-Type", "").startswith("application/json"):
            params = json.loads(body or "{}")
        else:
            params = {k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()}
        self.reply(*self.club.handle(urlsplit(self.path).path, params))

    def log_message(self, format, *args):
        sys.stderr.write("%s\n" % (format % args))


def make_certificate(state):
    with open(os.path.join(HERE, "hosts")) as f:
        hosts = sorted({h for line in f for h in line.split()[1:]})
    cert, key, store = (os.path.join(state, n) for n in ("cert.pem", "key.pem", "truststore.p12"))
    subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "30",
                    "-subj", "/CN=" + hosts[0], "-addext", "subjectAltName=" + ",".join("DNS:" + h for h in hosts),
                    "-keyout", key, "-out", cert], check=True, capture_output=True)
    if os.path.exists(store):
        os.remove(store)
    subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "club-server", "-file", cert,
                    "-keystore", store, "-storetype", "PKCS12", "-storepass", STORE_PASSWORD],
                   check=True, capture_output=True)
    return cert, key


def main():
    state = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else "target/stub-server")
    os.makedirs(state, exist_ok=True)
    ready = os.path.join(state, "ready")
    if os.path.exists(ready):
        os.remove(ready)
    cert, key = make_certificate(state)
    with open(os.path.join(HERE, "club_data.json"), encoding="utf-8") as f:
        Handler.club = ClubStore(json.load(f), datetime.date.today())
    server = ThreadingHTTPServer(("127.0.0.1", 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    server.socket = context.wrap_socket(server.socket, server_side=True)
    open(ready, "w").close()
    print("club server on https://127.0.0.1:443, state in " + state, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
